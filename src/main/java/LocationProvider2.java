/**
 * Location access behind an abstract class, so the application still loads on devices without the
 * location API.
 */
public abstract class LocationProvider2 {

    public abstract double getLatitude();

    public abstract double getLongitude();

    /**
     * Returns the implementation when the location API is present, else null
     */
    public static LocationProvider2 create(){
    	LocationProvider2 instance = null;
        try{
          // This probe throws when the location API is absent, so LocationTracker is only
          // loaded where it can link.
          Class.forName("javax.microedition.location.Location");
          instance = (LocationProvider2) Class.forName("LocationTracker").newInstance();
        }
        catch (Exception e) {}
        return instance;
    }
    
	public abstract void setListener(BooleanListener listener);
	
	public abstract void setInterval(int timeout);
	
	public abstract void close();
}
