/*
 * Mutable tally that starts at one and prints as its bare number.
 */
package app.flow;

class Counter
{
  int count = 1;

  @Override
  public String toString()
  {
    return String.valueOf(count);
  }
}
