package app.codec;

/**
 * The record of an input message: the stream its decoded messages go to.
 */
class NodeWrapper extends AbstractTuple
{
    NodeWrapper(String name)
    {
        super(name);
    }
}
