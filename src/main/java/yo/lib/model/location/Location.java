/*
 * Tracks one selected location by id and resolves the special home id through the LocationManager
 * to a concrete id, whose LocationInfo comes from the shared LocationInfoCollection. Change events
 * from the resolved info, the geo location info, the manager and the attached LocationWeather are
 * merged into one pending LocationDelta via requestDelta. They are published through onChange when
 * apply runs. Info handlers run on the ThreadController captured at construction, which must exist
 * or the constructor throws. setId gives the location its id and subscriptions, and dispose
 * detaches them again, after which isDisposed reports true.
 */
package yo.lib.model.location;

import app.runtime.AppLog;
import astro.SunMoonTracker;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.thread.ThreadController;
import app.thread.ThreadRegistry;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.LocationWeatherDelta;

public final class Location {
   /**
    * Special id for the home location; resolveId maps it to the manager's home id or to a fallback
    * id.
    */
   public static String ID_HOME = "#home";
   /**
    * Period a newly detected geo location stays transient: 1800000 ms is 30 minutes.
    */
   public static long TRANSIENT_TIMEOUT_MS = 1800000L;
   /**
    * Pending change set built up by requestDelta and cleared by apply; null when nothing changed
    * since the last dispatch.
    */
   private LocationDelta myDelta;
   private String myId;
   private boolean myIsDisposed;
   /**
    * Concrete id derived from myId by resolveId; getInfo looks it up in LocationInfoCollection.
    */
   private String myResolvedId;
   /**
    * Info currently subscribed with onResolvedInfoChange, kept so the listener is removed from the
    * right object when the resolved id switches.
    */
   private LocationInfo myResolvedInfo;
   private SunMoonTracker mySunMoonStateComputer;
   /**
    * Fires when the transient timer expires, recomputing the transient flag and publishing any
    * resulting delta.
    */
   private final EventListener onTransientTimeout = new EventListener() {
      @Override
      public void onEvent(Event event) {
         Location.this.updateTransient();
         Location.this.apply();
      }
   };
   public String clientItem;
   public String name;
   public Signal onChange;
   private EventListener onGeoLocationInfoChange;
   private EventListener onLocationManagerChange;
   private EventListener onResolvedInfoChange;
   private EventListener onWeatherChange;
   public LocationWeather weather;
   private boolean myIsTransient = false;
   /**
    * True while onLocationManagerChange is registered on the manager, which
    * updateHomeChangeListener allows only for the home id.
    */
   private boolean myIsListeningHomeChange = false;
   private LocationManager myManager;
   private ThreadController myThreadController;
   private Timer myTransientTimeout;


   public Location(LocationManager myManager, String name) {
      // Info change events are moved onto this location's thread controller and skipped if the
      // location was disposed before the runnable ran.
      EventListener resolvedInfoListener = new EventListener() {
         @Override
         public void onEvent(Event event) {
            final LocationInfoDelta delta = (LocationInfoDelta)((ValueEvent)event).value;
            if(Location.this.myThreadController != null) {
               Location.this.myThreadController.execute(new Runnable() {
                  @Override
                  public void run() {
                     if(!Location.this.myIsDisposed) {
                        Location.this.onLocationInfoChange(delta);
                     }
                  }
               });
            }
         }
      };
      this.onResolvedInfoChange = resolvedInfoListener;
      // A geo detection change can alter what the home id resolves to, so the resolved id and the
      // subscribed info are recomputed at once, and the home flag plus info update are then
      // applied on the owning thread.
      this.onGeoLocationInfoChange = new EventListener() {
         @Override
         public void onEvent(Event event) {
            Location.this.myResolvedId = Location.this.resolveId(Location.this.myId);
            LocationInfo info = LocationInfoCollection.geti().get(Location.this.myResolvedId);
            if(Location.this.myResolvedInfo != null) {
               Location.this.myResolvedInfo.onChange.removeListener(Location.this.onResolvedInfoChange);
            }
            Location.this.myResolvedInfo = info;
            if(info != null) {
               Location.this.myResolvedInfo.onChange.add(Location.this.onResolvedInfoChange);
               final LocationInfoDelta delta = (LocationInfoDelta)((ValueEvent)event).value;
               if(Location.this.myThreadController != null) {
                  Location.this.myThreadController.execute(new Runnable() {
                     @Override
                     public void run() {
                        if(!Location.this.myIsDisposed) {
                           Location.this.requestDelta().home = true;
                           Location.this.onLocationInfoChange(delta);
                        }
                     }
                  });
               }
            }
         }
      };
      // Weather changes are merged into the pending delta and published immediately through apply.
      this.onWeatherChange = new EventListener() {
         @Override
         public void onEvent(Event event) {
            LocationWeatherDelta weatherDelta = (LocationWeatherDelta)((ValueEvent)event).value;
            LocationDelta delta = Location.this.requestDelta();
            LocationWeatherDelta newWeatherDelta;
            // a second change before apply() collapses into a full weather update
            if(delta.weather != null) {
               newWeatherDelta = new LocationWeatherDelta();
               newWeatherDelta.all = true;
            } else {
               newWeatherDelta = weatherDelta;
            }

            delta.weather = newWeatherDelta;
            Location.this.apply();
         }
      };
      // Reacts only to manager deltas flagged all or home; the work is posted to the owning
      // thread, and a full delta is produced only when the home id now resolves to a different id
      // than before.
      this.onLocationManagerChange = new EventListener() {
         @Override
         public void onEvent(Event event) {
            LocationManagerDelta managerDelta = (LocationManagerDelta)((ValueEvent)event).value;
            if(managerDelta.all || managerDelta.home) {
               if(Location.this.myThreadController == null) {
                  AppLog.assertNoBreak();
               } else {
                  Location.this.myThreadController.post(new Runnable() {
                     @Override
                     public void run() {
                        if(Location.this.myThreadController != null) {
                           String resolvedId = Location.this.resolveId(Location.this.myId);
                           if(!GeneralUtils.equalsNullSafe(Location.this.myResolvedId, resolvedId)) {
                              if(Location.this.myResolvedInfo != null) {
                                 Location.this.myResolvedInfo.onChange.removeListener(Location.this.onResolvedInfoChange);
                              }
                              LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
                              Location.this.myResolvedId = resolvedId;
                              info.onChange.add(Location.this.onResolvedInfoChange);
                              Location.this.myResolvedInfo = info;
                              if(info == null) {
                                 throw new RuntimeException("info is null, id=" + Location.this.myId + ", resolvedId=" + resolvedId);
                              }

                              // The weather is reset for the new resolved location before the
                              // delta flagged home and all is dispatched.
                              Location.this.weather.onLocationSwitch();
                              Location.this.weather.apply();
                              Location.this.myDelta = Location.this.requestDelta();
                              Location.this.myDelta.home = true;
                              Location.this.myDelta.all = true;
                              Location.this.apply();
                           }
                        }
                     }
                  });
               }
            }
         }
      };
      this.myManager = myManager;
      this.name = name;
      this.clientItem = name;
      this.myManager.getGeoLocationInfo().onChange.add(this.onGeoLocationInfoChange);
      // The constructing thread's controller becomes the owner of all deferred handlers;
      // construction on a thread without one throws.
      this.myThreadController = ThreadRegistry.current();
      if(this.myThreadController != null) {
         this.weather = new LocationWeather(this);
         this.onChange = new Signal();
         // Timer whose delay is overwritten by updateTransient before every start.
         this.myTransientTimeout = new Timer(TRANSIENT_TIMEOUT_MS, 1);
         this.myTransientTimeout.dispatcher.add(this.onTransientTimeout);
      } else {
         throw new RuntimeException("threadController is null");
      }
   }

   /**
    * Rebuilds the pending delta after the resolved info changed. The weather listener is detached
    * while the weather processes the info change and applies, so the weather's own apply does not
    * reach onWeatherChange. The weather delta is instead copied straight into the location delta.
    */
   private void onLocationInfoChange(LocationInfoDelta delta) {
      this.updateTransient();
      this.requestDelta().info = delta != null;
      this.weather.onChange.removeListener(this.onWeatherChange);
      this.weather.onLocationInfoChange(delta);
      this.requestDelta().info = true;
      this.requestDelta().weather = this.weather.getDelta();
      this.weather.apply();
      this.weather.onChange.add(this.onWeatherChange);
      // Throws when the resolved id no longer maps to an info, otherwise publishes the accumulated
      // delta.
      if(this.getInfo() == null) {
         throw new RuntimeException("LocationInfo is null");
      } else {
         this.apply();
      }
   }

   /**
    * Maps a location id to its server city id when the info has one, and keeps the id when it has
    * none. When no info exists for the id, it reports a non-fatal exception to Crashlytics and
    * returns null.
    */
   public static String resolveCityId(String id) {
      LocationInfo info = LocationInfoCollection.geti().get(id);
      if(info == null) {
         Crashlytics.setString("locationId", id);
         Crashlytics.logException(new IllegalStateException("location not found for id"));

         id = null;
      } else {
         String cityId = info.getServerInfo().getCityId();
         if(cityId != null) {
            id = cityId;
         }
      }

      return id;
   }

   /**
    * Keeps the manager subscription in step with whether myId is the home id; the listener is
    * added or removed only on a transition, so it is never registered twice.
    */
   private void updateHomeChangeListener() {
      boolean isHome = ID_HOME.equals(this.myId);
      if(isHome && this.myManager == null) {
         AppLog.assertFail("myManager is null");
      } else {
         if(this.myIsListeningHomeChange != isHome) {
            this.myIsListeningHomeChange = isHome;
            if(isHome) {
               this.myManager.onChange.add(this.onLocationManagerChange);
            } else {
               this.myManager.onChange.removeListener(this.onLocationManagerChange);
            }
         }

      }
   }

   // A freshly detected geo location stays transient until TRANSIENT_TIMEOUT_MS has passed since detection.
   private void updateTransient() {
      boolean isTransient = false;
      long expiresInMs;
      if(this.isGeoLocation()) {
         long timestamp = this.getGeoLocationInfo().getLocationIdTimestamp();
         long now = TimeUtil.now();
         // A zero detection timestamp means no detection time is known, so the location is not
         // transient.
         if(timestamp != 0L) {
            // Example: detected 600000 ms ago leaves 1800000 - 600000 = 1200000 ms, so the
            // location is transient and the timer is set to 20 minutes.
            expiresInMs = TRANSIENT_TIMEOUT_MS - (now - timestamp);
            if(expiresInMs > 0L) {
               isTransient = true;
            }
         } else {
            expiresInMs = -1L;
         }
      } else {
         expiresInMs = -1L;
      }

      // Only a change of the flag restarts the timer or marks transientLocation in the delta;
      // leaving the transient state does not stop the timer, and a later firing then computes the
      // same false value and changes nothing.
      if(this.myIsTransient != isTransient) {
         this.myIsTransient = isTransient;
         if(isTransient) {
            if(expiresInMs > 0L) {
               this.myTransientTimeout.setDelay(expiresInMs);
               // Cancelling before start replaces any running countdown with the new delay.
               this.myTransientTimeout.cancel();
               this.myTransientTimeout.start();
            } else {
               throw new RuntimeException("transientExpiredMs=" + expiresInMs);
            }
         }

         this.requestDelta().transientLocation = true;
      }
   }

   /**
    * Publishes the pending delta once, clearing it before dispatch, so listeners that call
    * requestDelta during dispatch start a fresh delta instead of changing the one being delivered.
    */
   public void apply() {
      LocationDelta delta = this.myDelta;
      if(delta != null) {
         ValueEvent event = new ValueEvent("change", delta);
         this.myDelta = null;
         this.onChange.dispatch(event);
      }
   }

   /**
    * Marks the location disposed first, so queued info runnables skip their work. It then detaches
    * from the resolved info, weather, timer, geo info and manager. Manager and weather become
    * null, so most methods cannot be used afterwards.
    */
   public void dispose() {
      this.myIsDisposed = true;
      if(this.myResolvedInfo != null) {
         this.myResolvedInfo.onChange.removeListener(this.onResolvedInfoChange);
         this.weather.onChange.removeListener(this.onWeatherChange);
      }

      this.weather.onChange.removeListener(this.onWeatherChange);
      this.weather.dispose();
      this.weather = null;
      this.myTransientTimeout.stop();
      this.myTransientTimeout.dispatcher.removeListener(this.onTransientTimeout);
      this.myTransientTimeout = null;
      this.myManager.getGeoLocationInfo().onChange.removeListener(this.onGeoLocationInfoChange);
      if(this.myIsListeningHomeChange) {
         this.myManager.onChange.removeListener(this.onLocationManagerChange);
      }

      this.myManager = null;
      this.myThreadController = null;
   }

   public GeoLocationInfo getGeoLocationInfo() {
      return this.myManager.getGeoLocationInfo();
   }

   public String getId() {
      return this.myId;
   }

   public LocationInfo getInfo() {
      return LocationInfoCollection.geti().get(this.myResolvedId);
   }

   public LocationManager getManager() {
      return this.myManager;
   }

   public String getProviderId(String requestId) {
      String id = this.getId();
      return this.myManager.findProviderId(id, requestId);
   }

   public String getResolvedId() {
      return this.myResolvedId;
   }

   /**
    * For a geo home location, prefers the season reported by geo detection; otherwise, or when
    * detection gives none, uses the resolved info's season.
    */
   public String getSeasonId() {
      String seasonId;
      if(this.isGeoLocation()) {
         seasonId = this.getGeoLocationInfo().getSeasonId();
         if(seasonId != null) {
            return seasonId;
         }
      }

      seasonId = this.getInfo().getSeasonId();
      return seasonId;
   }

   public ThreadController getThreadController() {
      return this.myThreadController;
   }

   /**
    * Disposal is detected through the controller, which dispose clears last.
    */
   public boolean isDisposed() {
      return this.myThreadController == null;
   }

   /**
    * True only for the home id while the manager has geo location enabled.
    */
   public boolean isGeoLocation() {
      return GeneralUtils.equalsNullSafe(ID_HOME, this.myId) && this.myManager.isGeoLocationEnabled();
   }

   public boolean isHome() {
      return GeneralUtils.equalsNullSafe(ID_HOME, this.myId);
   }

   /**
    * Night means the sun has negative altitude at the given time for the resolved info's earth
    * position; the shared tracker is reused, so each call overwrites its time.
    */
   public boolean isNightAtGmt(long gmt) {
      SunMoonTracker tracker = this.requestSunMoonStateComputer();
      tracker.setTime(gmt);
      if(tracker.sunHorizontalAt(this.myResolvedInfo.getEarthPosition()).altitude < 0.0D) {
         return true;
      }

      return false;
   }

   public boolean isTransient() {
      return this.myIsTransient;
   }

   /**
    * Lazily creates the pending delta, so several handlers can set flags on one object before a
    * single apply publishes them.
    */
   public LocationDelta requestDelta() {
      if(this.myDelta == null) {
         this.myDelta = new LocationDelta();
      }

      return this.myDelta;
   }

   public SunMoonTracker requestSunMoonStateComputer() {
      if(this.mySunMoonStateComputer == null) {
         this.mySunMoonStateComputer = new SunMoonTracker();
      }

      return this.mySunMoonStateComputer;
   }

   /**
    * Looks up the city-level info for the resolved id, or null when resolveCityId finds no info.
    */
   public LocationInfo resolveCityInfo() {
      return LocationInfoCollection.geti().get(resolveCityId(this.myResolvedId));
   }

   /**
    * Returns null for null and only normalizes ordinary ids. The home id becomes the manager's
    * home id, falling back to ID_NEW_YORK when that lookup returns null. Without a manager, an
    * error is logged and the home id itself is normalized.
    */
   public String resolveId(String id) {
      String result;
      if(id == null) {
         result = null;
      } else {
         String homeId = id;
         if(ID_HOME.equals(id)) {
            if(this.myManager != null) {
               homeId = this.myManager.resolveHomeId();
            } else {
               AppLog.error("myManager missing, default id returned");
            }

            id = homeId;
            // fallback location id when the home location can not be resolved
            if(homeId == null) {
               id = LocationConstants.ID_NEW_YORK;
            }
         }

         result = LocationUtil.normalizeId(id);
      }

      return result;
   }

   public String resolveProviderId(String requestId) {
      String id = this.getId();
      return this.myManager.resolveProviderId(id, requestId);
   }

   /**
    * Setting the same id again does nothing. A new id needs complete info for its resolved id;
    * with incomplete info the switch is logged and skipped, and the previous id stays in place.
    */
   public void setId(String myId) {
      if(myId == null) {
         throw new IllegalArgumentException("locationId is null");
      } else if(!GeneralUtils.equalsNullSafe(this.myId, myId)) {
         String resolvedId = this.resolveId(myId);
         LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
         if(info == null && Fabric.isInitialized()) {
            Crashlytics.setString("id", myId);
            throw new IllegalStateException("info missing");
         } else if(!info.isComplete()) {
            AppLog.error("Location.setId(), info is incomplete, id=" + resolvedId + ", skipped");
         } else {
            // Old listeners are removed before the fields change, so no event from the previous
            // info or weather reaches this location after the switch.
            if(this.myResolvedInfo != null) {
               this.myResolvedInfo.onChange.removeListener(this.onResolvedInfoChange);
               this.weather.onChange.removeListener(this.onWeatherChange);
            }

            this.myId = myId;
            this.myResolvedId = resolvedId;
            if(this.myResolvedId == null) {
               throw new RuntimeException("resolvedId is null");
            } else {
               this.myResolvedInfo = info;
               // The manager subscription and transient flag depend on the new myId. The weather
               // listener is attached only after the weather has applied its switch, so that
               // switch travels in the all and switched flags rather than a separate weather
               // delta.
               this.updateHomeChangeListener();
               this.updateTransient();
               this.weather.onLocationSwitch();
               this.weather.apply();
               this.weather.onChange.add(this.onWeatherChange);
               this.myResolvedInfo.onChange.add(this.onResolvedInfoChange);
               this.myDelta = this.requestDelta();
               this.myDelta.all = true;
               this.myDelta.switched = true;
               this.apply();
            }
         }
      }
   }
}
