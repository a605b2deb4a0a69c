/*
 * Wraps one value of any type, stored in JSON under the key given at construction. reflectJson
 * assigns whatever JsonUtil.getValue returns without a type check.
 */
package yo.lib.model.yodata;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * Simple yoData wrapper around strongly typed value 
 */
public class YoValue<T> extends YoDataEntity
{
	public YoValue(T value, String keyName)
	{
		this.value = value;
		this.keyName = keyName;
	}
	
	public T value;
	private final String keyName;
	
	@Override
	public void reflectJson(JSONObject reader)
	{
		super.reflectJson(reader);
		Object v = JsonUtil.getValue(reader, keyName);
		value = (T)v; // unchecked cast
	}
	
	@Override
	public JSONObject toJson() 
	{
		JSONObject value_m = super.toJson();
		// A null value writes only the error and source fields. Only String and Integer are
		// written, and any other type throws IllegalArgumentException.
		if (value != null)
		{
		if (value instanceof String)
		{
			JsonUtil.putString(value_m, keyName, (String)value);
		}
		else if (value instanceof Integer)
		{
			JsonUtil.putInt(value_m, keyName, (Integer)value);
		}
		else throw new IllegalArgumentException("NOT implemented: " + value.getClass());
		
		}
		return value_m;
	}
}
