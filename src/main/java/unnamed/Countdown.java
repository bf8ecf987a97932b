package unnamed;

/** The session's battle countdown holder (declared by GameSession; no member is used yet). */
public class Countdown
{
}
