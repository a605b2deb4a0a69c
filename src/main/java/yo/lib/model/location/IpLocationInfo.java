/*
 * Holds one location id and reads it from or writes it to the "locationId" key of a JSON object;
 * every method is synchronized on the instance, so threads share one consistent value.
 */
package yo.lib.model.location;

import app.json.JsonUtil;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

public class IpLocationInfo {
   private String myLocationId = null;

   public synchronized String getLocationId() {
      return this.myLocationId;
   }

   /**
    * Returns false and keeps the current id when the object is null, otherwise overwrites the id
    * with JsonUtil's value for the key.
    */
   public synchronized boolean readJson(JSONObject object) {
      if(object == null) {
         return false;
      } else {
         this.myLocationId = JsonUtil.getString(object, "locationId");
         return true;
      }
   }

   public synchronized void setLocationId(String locationId) {
      if(!GeneralUtils.equalsNullSafe(this.myLocationId, locationId)) {
         this.myLocationId = locationId;
      }
   }

   public synchronized void writeJson(JSONObject object) {
      JsonUtil.putString(object, "locationId", this.myLocationId);
   }
}
