package receiver;

/**
 * Pending bytes of an incomplete frame. length is the count of buffered bytes, prefix included.
 * offset holds the decoded frame length and stays 0 while it is not yet known.
 */
public final class ReceiveBuffer
{
    private byte[] content;

    private int length;
    private int offset =0;
    public ReceiveBuffer()
    {
        
    }
    public int getOffset(){
        return offset;
    }

    public void setLength(int len)
    {
        this.length = len;
    }

    public int getLength()
    {
        return length;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }
    public void clear(){
        content = null;
        offset = 0;
        length = 0;
    }
}
