package receiver;

/**
 * Pending bytes of an incomplete frame. length is the count of buffered bytes, prefix included.
 * frameLength holds the decoded frame length and stays 0 while it is not yet known.
 */
public final class ReceiveBuffer
{
    private byte[] content;

    private int length;
    private int frameLength =0;
    public ReceiveBuffer()
    {
        
    }
    public int getFrameLength(){
        return frameLength;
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

    public void setFrameLength(int frameLength)
    {
        this.frameLength = frameLength;
    }
    public void clear(){
        content = null;
        frameLength = 0;
        length = 0;
    }
}
