package app.codec;

import app.workflow.FlowHost;
import session2.AddressGroup;
import session2.EncodingType;
import session2.Endpoint;
import session2.Session;
import session2.SessionConfig;
import session2.SessionRole;
import session2.Transport;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.BufferUtil;

/**
 * The socket table: a row for each endpoint of the sessions, with its address, its TCP
 * buffer, the decoder table of its messages and the stream that stores its sequence numbers.
 */
class ConnectionTable
{
    /** Bytes of TCP buffer memory. */
    static final int BUFFER_MEMORY = 131072;

    /** Buffer of a TCP session that gives no size. */
    static final int DEFAULT_BUFFER = 8192;

    /** Bytes of a row. */
    static final int ROW_SIZE = 40;

    private final FlowHost host;
    private final List rows = new ArrayList();
    private final Map byEndpoint = new HashMap();
    private int nextBlock = 0;

    private static final class Row
    {
        final int id;
        final Endpoint endpoint;
        Transport transport;
        SessionRole role;
        EncodingType encoding;
        int blockStart;
        int blockSize;
        int decoder;
        int store;

        Row(int id, Endpoint endpoint)
        {
            this.id = id;
            this.endpoint = endpoint;
        }
    }

    ConnectionTable(FlowHost host)
    {
        this.host = host;
    }

    /**
     * Enters the endpoints of a session and gives each one a TCP buffer of
     * {@link SessionConfig#getTimeout()} bytes.
     *
     * @throws BufferOverflowException when the buffers need more than {@link #BUFFER_MEMORY}
     */
    void bindConfig(SessionConfig config, EncodingType encoding) throws BufferOverflowException
    {
        int size = config.getTimeout() != 0 ? config.getTimeout() : DEFAULT_BUFFER;
        int needed = nextBlock + size * config.getEndpoints().size();
        if (needed > BUFFER_MEMORY)
            throw new BufferOverflowException(needed, BUFFER_MEMORY);
        for (Object o : config.getEndpoints())
        {
            Row row = rowOf((Endpoint) o);
            row.transport = config.getTransport();
            row.role = config.getRole();
            row.encoding = encoding;
            row.blockStart = nextBlock;
            row.blockSize = size;
            nextBlock += size;
        }
    }

    /** Bytes of TCP buffer the endpoints of {@code config} take. */
    int getExtra(SessionConfig config)
    {
        int size = 0;
        for (Object o : config.getEndpoints())
        {
            Row row = (Row) byEndpoint.get(o);
            if (row != null)
                size += row.blockSize;
        }
        return size;
    }

    /** The socket number of the endpoint. */
    int getId(Endpoint endpoint)
    {
        return rowOf(endpoint).id;
    }

    /** Start of the endpoint's TCP buffer. */
    int getBlockStart(Endpoint endpoint)
    {
        return rowOf(endpoint).blockStart;
    }

    /** Sets the decoder table of the messages received on the endpoint. */
    void setSocketId(Endpoint endpoint, int decoder)
    {
        rowOf(endpoint).decoder = decoder;
    }

    /** Sets the stream that stores the sequence numbers of the endpoint. */
    void bindEndpoint(Endpoint endpoint, int store)
    {
        rowOf(endpoint).store = store;
    }

    int size()
    {
        return rows.size();
    }

    private Row rowOf(Endpoint endpoint)
    {
        Row row = (Row) byEndpoint.get(endpoint);
        if (row == null)
        {
            row = new Row(rows.size(), endpoint);
            rows.add(row);
            byEndpoint.put(endpoint, row);
            for (Session session : host.getSessions())
            {
                SessionConfig config = session.getConfig();
                if (config != null && config.getEndpoints().contains(endpoint))
                {
                    row.transport = config.getTransport();
                    row.role = config.getRole();
                    row.encoding = session.getFormat();
                    break;
                }
            }
        }
        return row;
    }

    /**
     * The row of socket {@code id}, {@link #ROW_SIZE} bytes: flags (bit 0 in use, 1 TCP,
     * 2 acceptor, 3 multicast), encoding, socket number (16 bits), remote address (4 bytes,
     * network order), remote port (16), local address (4), VLAN (16), buffer start (32),
     * buffer size (32), decoder table (16), sequence store stream (16), first source address
     * of a multicast group (4), 8 bytes unused.
     */
    byte[] buildRow(int id)
    {
        Row row = (Row) rows.get(id);
        Endpoint ep = row.endpoint;
        ByteBuffer image = BufferUtil.allocateBuffer(ROW_SIZE);
        AddressGroup group = ep.getAddressGroup();
        int flags = 1;
        if (row.transport == Transport.TCP)
            flags |= 2;
        if (row.role == SessionRole.ACCEPTOR)
            flags |= 4;
        if (group != null && group.getPrimary().isMulticastAddress())
            flags |= 8;
        image.put((byte) flags);
        image.put((byte) (row.encoding != null ? row.encoding.ordinal() : 0xff));
        image.putShort((short) row.id);
        putAddress(image, group != null ? group.getPrimary() : ep.getAddress());
        image.putShort((short) ep.getPort());
        putAddress(image, ep.getLocalAddress());
        image.putShort((short) ep.getSequence());
        image.putInt(row.blockStart);
        image.putInt(row.blockSize);
        image.putShort((short) row.decoder);
        image.putShort((short) row.store);
        putAddress(image, group != null && !group.getAddresses().isEmpty()
            ? (InetAddress) group.getAddresses().get(0) : null);
        return image.array();
    }

    private static void putAddress(ByteBuffer image, InetAddress address)
    {
        if (address instanceof Inet4Address)
            image.put(address.getAddress());
        else
            image.putInt(0);
    }
}
