/**
 * Holds one location as public fields; the constructor sets all but id, which starts at 0, and
 * toString yields the name so lists can display it.
 */
public class City 
{
	public int[] longitude;
	public int[] latitude;
	public String name;
	public int shabbatTime;
	public int id;
	public final int innerId;
	public boolean isInIsrael;
	public double gmtOffset;
	public int elevation;
	
	public City(int i,int[] lati,int[] longi,String n,int st,boolean i_israel,double gmt,int elav)
    {                  
		longitude =longi;
		latitude =lati;
		name=n;
		shabbatTime = st;
		innerId = i;
		isInIsrael = i_israel;
		gmtOffset = gmt;
		elevation = elav;
    }	
	
	public String toString()
	{
		return name;
	}
	
}
