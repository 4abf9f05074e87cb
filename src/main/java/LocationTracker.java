/*
 * Wraps a JSR-179 LocationProvider. The constructor picks a provider that allows cost and blocks
 * up to 15 s for a first fix. setInterval stores a timeout and, when no worker is alive, starts
 * one that makes a single location request with that timeout. The worker reports true to the
 * listener after storing coordinates, or false when they are missing or the request fails. close
 * resets the provider, which aborts a pending request. Latitude and longitude stay 0 until a fix
 * arrives.
 */
import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

class LocationTracker extends LocationProvider2 implements Runnable
{
  private Location location = null;
  LocationProvider provider = null;
  private BooleanListener listener;
  private int timeout;
  private Thread worker;

  private double latitude = 0;
  private double longitude = 0;

  LocationTracker()
  {
    // Any failure here, including no provider being available, is swallowed, so provider and
    // location may stay null.
    try
    {
      Criteria criteria = new Criteria();
      criteria.setCostAllowed(true);

      provider = LocationProvider.getInstance(criteria);
      location = provider.getLocation(15);

      Coordinates coordinates = location.getQualifiedCoordinates();
      if (coordinates != null)
      {
        latitude = coordinates.getLatitude();
        longitude = coordinates.getLongitude();
      }
    }
    catch (Exception ignored)
    {
    }
  }

  public void setListener(BooleanListener listener)
  {
    this.listener = listener;
  }

  public synchronized void setInterval(int timeout)
  {
    this.timeout = timeout;
    if (location == null)
    {
      try
      {
        location = provider.getLocation(1);
      }
      catch (Exception ignored)
      {
      }
    }

    // At most one worker runs; a call while one is alive only updates the timeout, which that
    // worker may already have read.
    if (worker == null || !worker.isAlive())
    {
      worker = new Thread(this);
      worker.start();
    }
  }

  public synchronized void close()
  {
    if (provider != null)
    {
      // reset makes a pending getLocation throw InterruptedException, which run ignores without
      // calling the listener.
      provider.reset();
      provider = null;
    }
  }

  public void run()
  {
    try
    {
      // One request per worker start, so a new reading needs another setInterval. After close the
      // provider is null, and the resulting exception reaches the generic catch and reports false.
      updateLocation(provider.getLocation(timeout));
    }
    catch (InterruptedException ignored)
    {
    }
    catch (Exception e)
    {
      if (listener != null)
      {
        listener.onStateChange(false);
      }
    }
  }

  public void updateLocation(Location location)
  {
    // The listener must be set before a reading arrives, since it is called here without a null
    // check.
    QualifiedCoordinates coordinates = location.getQualifiedCoordinates();
    if (coordinates != null)
    {
      latitude = coordinates.getLatitude();
      longitude = coordinates.getLongitude();
      listener.onStateChange(true);
    }
    else
    {
      listener.onStateChange(false);
    }
  }

  public double getLatitude()
  {
    return latitude;
  }

  public double getLongitude()
  {
    return longitude;
  }
}
