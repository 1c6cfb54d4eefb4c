/*
 * Serializes a RangeConstraint's bounds, precision, live-data flag and optional time zone on top
 * of the base constraint fields. The time zone key depends on a setting read from the
 * DeserializationContext singleton. Writer and reader therefore agree only when that setting has
 * the same value on both sides.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.TimeZone;

import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrConstraintAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class RangeConstraintAdapter extends AbstrConstraintAdapter<RangeConstraint> {

	@Override
	public JsonObject serialize(RangeConstraint src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject ret = super.serialize(src, typeOfSrc, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		// A null live-data flag is written as false, and a missing flag is read back as false, so
		// the property is never absent from the output.
		if (src.isLiveData() != null) {
			ret.addProperty(JSONPropertyKey.LIVE_DATA.toString(), src.isLiveData());
		} else {
			ret.addProperty(JSONPropertyKey.LIVE_DATA.toString(), false);
		}
		ret.addProperty(JSONPropertyKey.MIN.toString(), src.getMin());
		ret.addProperty(JSONPropertyKey.MAX.toString(), src.getMax());
		ret.addProperty(JSONPropertyKey.PRECISION.toString(), src.getPrecision());
		if (src.getTimeZone() != null) {
			String timeZoneName = ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString();
			// Only the zone ID string is stored, for example "Europe/Paris", and the TimeZone is
			// rebuilt from it on read.
			ret.addProperty(timeZoneName, src.getTimeZone().getID());
		}
		return ret;
	}

	@Override
	public RangeConstraint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		RangeConstraint ret = super.deserialize(json, typeOfT, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonObject obj = json.getAsJsonObject();
		JsonElement liveDataElement = obj.get(JSONPropertyKey.LIVE_DATA.toString());
		ret.setLiveData(liveDataElement != null ? liveDataElement.getAsBoolean() :  false);
		// Min, max and precision are required. If any one is missing, get returns null and the
		// chained getter throws NullPointerException.
		ret.setMin(obj.get(JSONPropertyKey.MIN.toString()).getAsDouble());
		ret.setMax(obj.get(JSONPropertyKey.MAX.toString()).getAsDouble());
		ret.setPrecision(obj.get(JSONPropertyKey.PRECISION.toString()).getAsInt());
		String timeZoneName = ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString();
		JsonElement tzo = obj.get(timeZoneName);
		if (isNotNull(tzo)) {
			// TimeZone.getTimeZone returns GMT for an ID it does not recognize, so an unknown zone
			// name is accepted rather than rejected.
			ret.setTimeZone(TimeZone.getTimeZone(tzo.getAsString()));
		}
		return ret;
	}

	@Override
	protected RangeConstraint newEntityInstance() {
		return new RangeConstraint();
	}

}
