package app.codec;

import session2.Endpoint;

/**
 * A FAST feed of the decoder: the endpoint it is received on and its number.
 */
class PriceLevel
{
    private final int id;
    private final Endpoint endpoint;

    PriceLevel(int id, Endpoint endpoint)
    {
        this.id = id;
        this.endpoint = endpoint;
    }

    int getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "feed #" + id + " (" + endpoint + ")";
    }
}
