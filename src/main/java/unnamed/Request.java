package unnamed;

/** A request held for a later answer: the command to send it under and its payload bytes. */
public class Request {
    public int command;
    public byte[] payload;
}
