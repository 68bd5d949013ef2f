package alloc;

import app.compile.AbstractInstruction;

public class ConditionChain {

    final int[] depths;
    final PipelineStage[] stages;
    int size;

    final AbstractInstruction[] sources;

    public ConditionChain(PipelineStage stage, AbstractInstruction source, int otherBlock) {
        depths = new int[7];
        stages = new PipelineStage[7];
        sources = new AbstractInstruction[stages.length];
        push(stage, source, otherBlock);
    }

    public void push(PipelineStage stage, AbstractInstruction source, int otherBlock) {
        assert size < stages.length;
        assert accepts(stage);
        stages[size] = stage;
        sources[size] = source;
        depths[size] = otherBlock;
        size++;
    }

    public boolean accepts(PipelineStage stage) {
        for (int i = 0; i < size; i++) {
            if (!stages[i].isCompatibleWith(stage)) {
                return false;
            }
        }
        return true;
    }

    public boolean contains(PipelineStage stage) {
        for (int i = 0; i < size; i++) {
            if (stages[i] == stage) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(stages[0]);
        b.append("[ ");
        b.append(sources[0]);
        b.append(" ]");
        for (int i = 1; i < size; i++) {
            b.append(" | ");
            b.append(stages[i]);
            b.append('[');
            b.append(sources[i]);
            b.append(']');
        }
        return b.toString();
    }
}
