/**
 * A colour, and the index of the line that starts or ends a coloured range of a Page.
 */
public class Colored
{
	public int index;
	/**
	 * The colour channels are stored as given; nothing here bounds them to 0–255.
	 */
	public int red;
	public int green;
	public int blue;

	public Colored(int index, int red, int green, int blue)
	{
		this.index = index;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
