/*
 * Builds the texts for duplicate choice and valid-value errors, appending the offending name or
 * the value's toString.
 */
package fix.dictionary.model;

class ErrorMessages
{
    static String duplicateChoiceValueMessage(FieldValue value)
    { return "Duplicate choice value: " + value; }
    
    static String duplicateChoiceNameMessage(String name)
    { return "Duplicate choice name: " + name; }
    
    static String duplicateValidValueMessage(FieldValue value)
    { return "Duplicate valid value: " + value; }
    
    static String duplicateValidValueNameMessage(String name)
    { return "Duplicate valid value name: " + name; }
}
