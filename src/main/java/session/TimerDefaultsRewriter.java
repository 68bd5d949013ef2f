/*
 * Replaces a delay node with a union of its original input and a timer branch. The branch is a
 * scalar section holding the delay and a "time" timestamp column, read by a body that gives each
 * input column its type's default. Workflow errors are rethrown as CompileException.
 */
package session;

import codegen.CompileException;
import codegen.CompilerContext;
import expr.Symbol;
import app.workflow.ArrayNode;
import app.workflow.DelayNode;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ScalarVariable;
import app.workflow.WorkflowException;
import lombok.SneakyThrows;
import types.DataType;

class TimerDefaultsRewriter
{
    public TimerDefaultsRewriter(CompilerContext context)
    {

    }

    @SneakyThrows
    public void addTimerDefaults(DelayNode timer)
    {
        FlowHost source = timer.getHost();

        FlowElement definitions = timer.getInput();

        try {
            ScalarVariable timerValue = source.findSection(timer.getName() + "$timer");

            timerValue.setValue(timer.getDelay());

            timerValue.addColumn("time", DataType.TIMESTAMP_TYPE);

            EndNode resultBody = source.createFlowNode(timer.getName() + "$defaultValues", null, null);

            resultBody.addInput(timerValue);

            resultBody.setElements(new ElementList());

            ArrayNode timerBlock = source.bindVariable(timer.getName() + "$combine", (FlowElement) null);

            // each column gets its type's default value in the timer branch
            for (Symbol definition : definitions.getColumns()) {
                // Each default column uses the input column's name and type, and timerBlock
                // receives the same column at the same position, so both union sources line up.
                resultBody.createItem(definition.getName(), definition.getType(), definition.getType().getValueDescriptor());

                timerBlock.addColumn(definition.getName(), definition.getType());
            }

            timerBlock.addSource(definitions);

            timerBlock.addSource(resultBody);

            // The union takes over the timer's place in the host.
            source.replaceNode(timer, timerBlock);
        }
        catch (WorkflowException exception) {
            throw new CompileException(exception);
        }
    }
}
