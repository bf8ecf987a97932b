package unnamed;

/** Bid limits of the auction item being bid on, and the bid sent from the bid form. */
public class InfoMation
{
	public final GameSession session;
	public int availableFunds;
	public int lastBid;
	public int minPrice;

	public InfoMation(GameSession session)
	{
		this.session = session;
	}

	// Sends the bid (reply 230 reports the result).
	public void placeBid(int price)
	{
		this.lastBid = price;
		this.session.sendBuy(price);
	}
}
