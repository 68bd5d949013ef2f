/*
 * Renders a packed instruction stream as a text table, one line per word, giving its index in hex,
 * the three address fields, the opcode, and the condition code and name. formatLine chooses among
 * three layouts. A flagged word shows an absolute target computed from its signed immediate. A
 * word whose opcode has a non-negative offset shows its name and a branch target from
 * branchTarget, and any other word shows its name only.
 */
package alloc;

import opcodes.CompareOpcode;
import opcodes.OpCode;

public class TraceDumper
{
/*----------------------------------------------------------------------------------------------
| Static methods
 *----------------------------------------------------------------------------------------------*/
/**
 * Extracts the PC relative branch target, or -1 if the instruction has none.
 */
static private int branchTarget(
			long insn_, 
			int index_)
  {
    int opcode = PackedFieldDecoder.getRegister(insn_);
    try
      {
        // An opcode value that fromCode rejects ends in the catch and yields -1.
        OpCode operation = OpCode.fromCode(opcode);
        if (operation.getOffset() >= 0)
          {
    	    // Worked example: offset 5 at index 10 gives 10 - (5 - 3) = 8. The result can be
    	    // negative, and formatLine then prints the layout without a target.
    	    index_= index_ - (operation.getOffset() - 2 - 1);
    	    return index_;
          } // if (operation.getOffset() >= 0)
      }
    catch (IllegalArgumentException e)
      {
        // unknown opcode: no branch target
      }

    return -1;
  } // branchTarget(long, int)


  public static void dumpTrace(long[] instructions_,  
				StringBuilder dest_
				)
  {
    dest_.append("clock : addr1 addr2 addr3 op cond  branch\n");
    dest_.append("-----------------------------------------\n");
    for (int i = 0; i < instructions_.length; i++)
      {
        // Each line is built from its own word and index only, so one word never affects another
        // line.
        dest_.append(formatLine(i, instructions_[i]));
        dest_.append('\n');
      } 
  } // dumpTrace(long[], StringBuilder)


public static String formatLine(int i, long insn_)
  {
    boolean reversed = PackedFieldDecoder.isFlagSet(insn_);
    CompareOpcode cc = PackedFieldDecoder.getCondition(insn_);
    // Still 0 when the flagged layout adds it, so that target is just the index plus the signed
    // immediate: index 0x10 with immediate -4 prints 0000c.
    int target = 0;
            if (reversed)
              {
                return String.format(
                "%05x :  %03x   %03x   %03x  %02x %1x=%-7s %05x",
                i,
                PackedFieldDecoder.getHighField(insn_),
                PackedFieldDecoder.getMidField(insn_),
                PackedFieldDecoder.getLowField(insn_),
                PackedFieldDecoder.getRegister(insn_),
                cc.getCode(),
                cc.getName(),
                i+PackedFieldDecoder.getSignedImmediate(insn_)+target
                );
              } 

            target = branchTarget(insn_, i);
            if (target >= 0)
              {
                return String.format(
                "%05x :  %03x   %03x   %03x  %02x %1x=%-7s %10s @%05x",
                i,
                PackedFieldDecoder.getHighField(insn_),
                PackedFieldDecoder.getMidField(insn_),
                PackedFieldDecoder.getLowField(insn_),
                PackedFieldDecoder.getRegister(insn_),
                cc.getCode(),
                cc.getName(),
                PackedFieldDecoder.getName(insn_),
                target
                );
              } 

            return String.format(
            "%05x :  %03x   %03x   %03x  %02x %1x=%-7s %10s",
            i,
            PackedFieldDecoder.getHighField(insn_),
            PackedFieldDecoder.getMidField(insn_),
            PackedFieldDecoder.getLowField(insn_),
            PackedFieldDecoder.getRegister(insn_),
            cc.getCode(),
            cc.getName(),
            PackedFieldDecoder.getName(insn_)
            );
  }

} // TraceDumper
