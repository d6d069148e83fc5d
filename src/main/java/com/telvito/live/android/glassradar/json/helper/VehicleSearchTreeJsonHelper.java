/*
 * Turns JSON array responses from a vehicle search service into bean lists for three lookup
 * levels: model years, makes, and detailed type entries. Each static parse method builds a fresh
 * list, walks the array, and returns whatever it has gathered. Any exception ends the whole loop,
 * is logged under the shared tag, and the partial or empty list is returned, so callers never see
 * an exception. Key names come from the nested constant class. Only the year list is sorted,
 * through the shared static comparator.
 */
package com.telvito.live.android.glassradar.json.helper;

import com.telvito.live.android.glassradar.beans.VSTServiceBean;
import com.telvito.live.android.glassradar.beans.VehicleBean;
import com.valnerix.AndroidLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSearchTreeJsonHelper {

	/**
	 * Log tag used by the catch blocks of all three parse methods.
	 */
	private static String TAG= VehicleSearchTreeJsonHelper.class.getSimpleName();
	
	// Sorts by numeric name, newest year first
	static Comparator<VSTServiceBean> comparator = new Comparator<VSTServiceBean>() {
        @Override
        public int compare(VSTServiceBean o1, VSTServiceBean o2) {
 
            // Both names are parsed with Integer.valueOf, so a non-numeric name would throw here;
            // year names are always rebuilt from parsed ints before sorting. Example: comparing
            // "2005" with "2010" returns 2010.compareTo(2005), which is positive, so "2010" sorts
            // ahead of "2005".
            return Integer.valueOf(o2.getName()).compareTo(Integer.valueOf(o1.getName()));
        }
    };
	
    /**
     * Reads each entry's Name as an integer year, keeps only years from 1999 on with their Code,
     * and returns them newest first. A non-numeric Name or a missing key stops the loop, and the
     * list built so far comes back unsorted because the sort step is skipped.
     */
    public static ArrayList<VSTServiceBean> parseYearService(String response)
	{
    	ArrayList<VSTServiceBean> yearList = new ArrayList<VSTServiceBean>();

		try 
		{
						
			JSONArray jArr = new JSONArray(response);
			
			for (int i = 0; i < jArr.length(); i++) 
			{
				VSTServiceBean bean = new VSTServiceBean();
				int year = Integer.parseInt(jArr.getJSONObject(i).getString(VEHICLE_SEARCH_TREE.NAME));
				
				// The cutoff is inclusive: "1999" is kept and "1998" is dropped.
				if(year >= 1999) 
				{
					bean.setCode(jArr.getJSONObject(i).getInt(VEHICLE_SEARCH_TREE.CODE));
					// The name is rebuilt from the parsed int, so a value such as "02005" is
					// stored as "2005". This keeps every stored name parseable by the comparator.
					bean.setName(String.valueOf(year));
					yearList.add(bean);
				}
			}
			
			// Runs only when every entry has parsed without error.
			Collections.sort(yearList, comparator);
			
		}
		catch (NumberFormatException e) 
		{
			AndroidLog.printStackTrace(TAG,e);			
		}
		catch(JSONException e)
		{
			AndroidLog.printStackTrace(TAG,e);
		}
		catch (Exception e) 
		{
			// All three branches log the same way. An error at any element therefore ends parsing
			// without propagating.
			AndroidLog.printStackTrace(TAG,e);	
		}
		
		return yearList;		
	}
	
	/**
	 * Builds make beans in response order with no sorting. Code and Name are each copied only when
	 * present and non-null, so a bean may lack either one. Entries whose name text contains "no
	 * link " are left out.
	 */
	public static ArrayList<VSTServiceBean> parseMakeService(String response)
	{
    	ArrayList<VSTServiceBean> makeList = new ArrayList<VSTServiceBean>();

		try 
		{						
			JSONArray jArr = new JSONArray(response);
			
			for (int i = 0; i < jArr.length(); i++) 
			{
				
				VSTServiceBean bean = new VSTServiceBean();	
				
				JSONObject jsonObject = jArr.getJSONObject(i);
				
				// getInt throws JSONException for a Code it cannot read as a number, and that ends
				// the whole loop.
				if(jsonObject.has(VEHICLE_SEARCH_TREE.CODE) && !jsonObject.isNull(VEHICLE_SEARCH_TREE.CODE))
					bean.setCode(jsonObject.getInt(VEHICLE_SEARCH_TREE.CODE));
				
				if(jsonObject.has(VEHICLE_SEARCH_TREE.NAME) && !jsonObject.isNull(VEHICLE_SEARCH_TREE.NAME))
					bean.setName(jsonObject.getString(VEHICLE_SEARCH_TREE.NAME));
				// An entry with no Name does not contain the marker text, so it is still added,
				// just without a name set.
				if(!jsonObject.optString(VEHICLE_SEARCH_TREE.NAME).contains("no link "))
					makeList.add(bean);
			}
			
		}
		catch (NumberFormatException e) 
		{
			// This method logs through AndroidLog.e with a string built from the stack-trace
			// array. The other two methods use printStackTrace instead.
			AndroidLog.e(TAG,e.getStackTrace().toString());			
		}
		catch(JSONException e)
		{
			AndroidLog.e(TAG,e.getStackTrace().toString());
		}
		catch (Exception e) 
		{
			AndroidLog.e(TAG,e.getStackTrace().toString());	
		}
		
		return makeList;		
	}
	
	/**
	 * Builds one VehicleBean per array element by walking the optional nested objects typeField,
	 * bodyField, engineField and transmissionField. Each level is guarded by has and isNull checks
	 * before reading. Beans whose derivative is exactly "[ no trim ]" are dropped, and the
	 * remaining beans keep response order.
	 */
	public static ArrayList<VehicleBean> parseListTypeExService(String response)
	{
    	ArrayList<VehicleBean> typeList = new ArrayList<VehicleBean>();

		try 
		{						
			JSONArray jArr = new JSONArray(response);
			
			for (int i = 0; i < jArr.length(); i++) 
			{
				VehicleBean bean = new VehicleBean();	
				
				// optJSONObject yields null for an element that is not an object. The has call
				// below then throws, the generic catch handles it, and all later elements are
				// lost.
				JSONObject jsonObject = jArr.optJSONObject(i);
				
				//typeField setting
				if(jsonObject.has(VEHICLE_SEARCH_TREE.TYPEFIELD) && !jsonObject.isNull(VEHICLE_SEARCH_TREE.TYPEFIELD))
				{
					JSONObject typeFieldObject = jsonObject.optJSONObject(VEHICLE_SEARCH_TREE.TYPEFIELD);
					
					if(typeFieldObject.has(VEHICLE_SEARCH_TREE.TRIMLINENAMEFIELD) && !typeFieldObject.isNull(VEHICLE_SEARCH_TREE.TRIMLINENAMEFIELD))
					{
						// The trim line name is stored as both derivative and variant. The
						// derivative copy is what the filter at the end of the loop checks.
						bean.setDerivative(typeFieldObject.optString(VEHICLE_SEARCH_TREE.TRIMLINENAMEFIELD));
						bean.setVariant(typeFieldObject.optString(VEHICLE_SEARCH_TREE.TRIMLINENAMEFIELD));						
					}
					
					if(typeFieldObject.has(VEHICLE_SEARCH_TREE.NATIONALVEHICLECODEFIELD) && !typeFieldObject.isNull(VEHICLE_SEARCH_TREE.NATIONALVEHICLECODEFIELD))
					{
						// The national vehicle code fills both the national code and the glass
						// code with the same string.
						bean.setNatCarCode(typeFieldObject.optString(VEHICLE_SEARCH_TREE.NATIONALVEHICLECODEFIELD));
						bean.setGlassCarCode(typeFieldObject.optString(VEHICLE_SEARCH_TREE.NATIONALVEHICLECODEFIELD));
					}
					
					if(typeFieldObject.has(VEHICLE_SEARCH_TREE.NAMEFIELD) && !typeFieldObject.isNull(VEHICLE_SEARCH_TREE.NAMEFIELD))
					{
						bean.setDescription(typeFieldObject.optString(VEHICLE_SEARCH_TREE.NAMEFIELD));						
					}
					
					if(typeFieldObject.has(VEHICLE_SEARCH_TREE.PRODUCTIONPERIODFIELD) && !typeFieldObject.isNull(VEHICLE_SEARCH_TREE.PRODUCTIONPERIODFIELD))
					{
						JSONObject productionPeriodFieldObject = typeFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.PRODUCTIONPERIODFIELD);
						
						if(productionPeriodFieldObject.has(VEHICLE_SEARCH_TREE.PRODUCTIONSTARTDATEFIELD) && !productionPeriodFieldObject.isNull(VEHICLE_SEARCH_TREE.PRODUCTIONSTARTDATEFIELD))
						{
							JSONObject startDateFieldObject = productionPeriodFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.PRODUCTIONSTARTDATEFIELD);
							
							if(startDateFieldObject.has(VEHICLE_SEARCH_TREE.MONTHFIELD) && !startDateFieldObject.isNull(VEHICLE_SEARCH_TREE.MONTHFIELD) &&
							   startDateFieldObject.has(VEHICLE_SEARCH_TREE.YEARFIELD) && !startDateFieldObject.isNull(VEHICLE_SEARCH_TREE.YEARFIELD))
							{
								// Set only when both month and year are present, joined as
								// "month-year". For example, monthField 3 and yearField 2008 give
								// "3-2008". The end date below follows the same rule.
								bean.setStartDate(startDateFieldObject.optString(VEHICLE_SEARCH_TREE.MONTHFIELD) + 
												  "-" +
									              startDateFieldObject.optString(VEHICLE_SEARCH_TREE.YEARFIELD));
							}
						}
						
						if(productionPeriodFieldObject.has(VEHICLE_SEARCH_TREE.PRODUCTIONENDDATEFIELD) && !productionPeriodFieldObject.isNull(VEHICLE_SEARCH_TREE.PRODUCTIONENDDATEFIELD))
						{
							JSONObject endDateFieldObject = productionPeriodFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.PRODUCTIONENDDATEFIELD);
							
							if(endDateFieldObject.has(VEHICLE_SEARCH_TREE.MONTHFIELD) && !endDateFieldObject.isNull(VEHICLE_SEARCH_TREE.MONTHFIELD) &&
							   endDateFieldObject.has(VEHICLE_SEARCH_TREE.YEARFIELD) && !endDateFieldObject.isNull(VEHICLE_SEARCH_TREE.YEARFIELD))
							{
								bean.setEndDate(endDateFieldObject.optString(VEHICLE_SEARCH_TREE.MONTHFIELD) + 
												"-" +
									            endDateFieldObject.optString(VEHICLE_SEARCH_TREE.YEARFIELD));
							}
						}		
						
					}			
				}
				
				//bodyField setting
				if(jsonObject.has(VEHICLE_SEARCH_TREE.BODYFIELD) && !jsonObject.isNull(VEHICLE_SEARCH_TREE.BODYFIELD))
				{
					JSONObject bodyField = jsonObject.optJSONObject(VEHICLE_SEARCH_TREE.BODYFIELD);
					
					if(bodyField.has(VEHICLE_SEARCH_TREE.BODYSTYLEDESCRIPTIONFIELD) && !bodyField.isNull(VEHICLE_SEARCH_TREE.BODYSTYLEDESCRIPTIONFIELD))
					{
						JSONObject bodyDesFieldObject = bodyField.optJSONObject(VEHICLE_SEARCH_TREE.BODYSTYLEDESCRIPTIONFIELD);
						
						if(bodyDesFieldObject.has(VEHICLE_SEARCH_TREE.NAMEEXFIELD) && !bodyDesFieldObject.isNull(VEHICLE_SEARCH_TREE.NAMEEXFIELD))
						{
							bean.setBodyType(bodyDesFieldObject.optString(VEHICLE_SEARCH_TREE.NAMEEXFIELD));
							
						}
						
						if(bodyDesFieldObject.has(VEHICLE_SEARCH_TREE.CODEFIELD) && !bodyDesFieldObject.isNull(VEHICLE_SEARCH_TREE.CODEFIELD))
						{
							// Both branches write bodyType. When nameExField and codeField are
							// both present, the code value wins because it is written second.
							bean.setBodyType(bodyDesFieldObject.optString(VEHICLE_SEARCH_TREE.CODEFIELD));							
						}
					}
					
					if(bodyField.has(VEHICLE_SEARCH_TREE.DOORSNUMERFIELD) && !bodyField.isNull(VEHICLE_SEARCH_TREE.DOORSNUMERFIELD))
					{
						// optInt turns a numeric string such as "5" into 5, stored as "5". A value
						// it cannot read as an int becomes 0 and is stored as "0".
						bean.setDoors(Integer.toString(bodyField.optInt(VEHICLE_SEARCH_TREE.DOORSNUMERFIELD)));
						
					}
				}
				
				//engineField setting
				if(jsonObject.has(VEHICLE_SEARCH_TREE.ENGINEFIELD) && !jsonObject.isNull(VEHICLE_SEARCH_TREE.ENGINEFIELD))
				{
					JSONObject enginFieldObject = jsonObject.optJSONObject(VEHICLE_SEARCH_TREE.ENGINEFIELD);
					
					if(enginFieldObject.has(VEHICLE_SEARCH_TREE.FUELFIELD) && !enginFieldObject.isNull(VEHICLE_SEARCH_TREE.FUELFIELD))
					{
						JSONObject fuelFieldObject = enginFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.FUELFIELD);
						
						if(fuelFieldObject.has(VEHICLE_SEARCH_TREE.NAMEEXFIELD) && !fuelFieldObject.isNull(VEHICLE_SEARCH_TREE.NAMEEXFIELD))
						{
							bean.setFuelType(fuelFieldObject.optString(VEHICLE_SEARCH_TREE.NAMEEXFIELD));							
						}
					}
					
					if(enginFieldObject.has(VEHICLE_SEARCH_TREE.DISPLACEMENTFIELD) && !enginFieldObject.isNull(VEHICLE_SEARCH_TREE.DISPLACEMENTFIELD))
					{
						JSONObject displacementFieldObject = enginFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.DISPLACEMENTFIELD);
						
						if(displacementFieldObject.has(VEHICLE_SEARCH_TREE.VALUEFIELD) && !displacementFieldObject.isNull(VEHICLE_SEARCH_TREE.VALUEFIELD))
						{
							// The displacement value is stored twice, as engine size and as engine
							// capacity.
							bean.setEngineSize(displacementFieldObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD));		
							bean.setEngineCapacity(displacementFieldObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD));
						}
					}
					
					if(enginFieldObject.has(VEHICLE_SEARCH_TREE.POWERFIELD) && !enginFieldObject.isNull(VEHICLE_SEARCH_TREE.POWERFIELD))
					{
						// A new list is made for each vehicle. It is set on the bean even if no
						// power element qualifies, leaving an empty list.
						ArrayList<String> powerList = new ArrayList<String>();
						
						JSONArray powerFieldArray = enginFieldObject.optJSONArray(VEHICLE_SEARCH_TREE.POWERFIELD);
						
						// Power elements lacking either a value or a unit are skipped entirely and
						// add nothing to the list.
						for(int j = 0; j < powerFieldArray.length(); j++)
						{
							JSONObject powerObject = powerFieldArray.optJSONObject(j);
							
							String power = new String();
							
							// unit code selects the suffix appended to the value
							if(powerObject.has(VEHICLE_SEARCH_TREE.VALUEFIELD) && !powerObject.isNull(VEHICLE_SEARCH_TREE.VALUEFIELD) &&
							   powerObject.has(VEHICLE_SEARCH_TREE.UNITFIELD) && !powerObject.isNull(VEHICLE_SEARCH_TREE.UNITFIELD))
							{	
								// The unit is read as a string and parsed as an int for each
								// comparison. For example, value 110 with unit 5 gives "110kw",
								// and unit 4 gives "110hp". A unit outside 0 to 5 leaves power as
								// an empty string, which is still added. A non-integer unit throws
								// NumberFormatException and ends the whole parse.
								if(Integer.parseInt(powerObject.optString(VEHICLE_SEARCH_TREE.UNITFIELD)) == 0)
									power = powerObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD) + "m";
								else if(Integer.parseInt(powerObject.optString(VEHICLE_SEARCH_TREE.UNITFIELD)) == 1)
									power = powerObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD) + "mm";
								else if(Integer.parseInt(powerObject.optString(VEHICLE_SEARCH_TREE.UNITFIELD)) == 2)
									power = powerObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD) + "kg";
								else if(Integer.parseInt(powerObject.optString(VEHICLE_SEARCH_TREE.UNITFIELD)) == 3)
									power = powerObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD) + "ccm";
								else if(Integer.parseInt(powerObject.optString(VEHICLE_SEARCH_TREE.UNITFIELD)) == 4)
									power = powerObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD) + "hp";
								else if(Integer.parseInt(powerObject.optString(VEHICLE_SEARCH_TREE.UNITFIELD)) == 5)
									power = powerObject.optString(VEHICLE_SEARCH_TREE.VALUEFIELD) + "kw";
								
								powerList.add(power);
							}
						}
						
						bean.setPower(powerList);
					}
					
					
				}
				
				//transmissionField setting
				if(jsonObject.has(VEHICLE_SEARCH_TREE.TRANSMISSIONFIELD) && !jsonObject.isNull(VEHICLE_SEARCH_TREE.TRANSMISSIONFIELD))
				{
					JSONObject transmissionFieldObject = jsonObject.optJSONObject(VEHICLE_SEARCH_TREE.TRANSMISSIONFIELD);
					
					if(transmissionFieldObject.has(VEHICLE_SEARCH_TREE.GEARBOXFIELD) && !transmissionFieldObject.isNull(VEHICLE_SEARCH_TREE.GEARBOXFIELD))
					{
						JSONObject gearBoxFieldObject = transmissionFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.GEARBOXFIELD);
						
						if(gearBoxFieldObject.has(VEHICLE_SEARCH_TREE.TYPEFIELD) && !gearBoxFieldObject.isNull(VEHICLE_SEARCH_TREE.TYPEFIELD))
						{
							JSONObject typeFieldObject = gearBoxFieldObject.optJSONObject(VEHICLE_SEARCH_TREE.TYPEFIELD);
							
							if(typeFieldObject.has(VEHICLE_SEARCH_TREE.NAMEEXFIELD) && !typeFieldObject.isNull(VEHICLE_SEARCH_TREE.NAMEEXFIELD))
							{
								// The gearbox type's nameExField goes into both transmission and
								// transmission description.
								bean.setTransmission(typeFieldObject.optString(VEHICLE_SEARCH_TREE.NAMEEXFIELD));
								bean.setTransmissionDescription(typeFieldObject.optString(VEHICLE_SEARCH_TREE.NAMEEXFIELD));
							}
						}
					}
				}
				
				// Only an exact, case-sensitive match is skipped. Beans with no derivative set
				// pass the null check and are kept.
				if(bean.getDerivative() != null && bean.getDerivative().equals("[ no trim ]"))
					continue;
				
				
				typeList.add(bean);
			}
			
		}
		catch (NumberFormatException e) 
		{
			AndroidLog.printStackTrace(TAG,e);			
		}
		catch(JSONException e)
		{
			AndroidLog.printStackTrace(TAG,e);
		}
		catch (Exception e) 
		{
			AndroidLog.printStackTrace(TAG,e);	
		}
		
		return typeList;		
	}
	
	
	/**
	 * Holds the JSON key names used by the parsers. CODE and NAME serve the flat year and make
	 * arrays, and the Field keys serve the nested type entries. The keys are compile-time
	 * constants, so the static methods read them without creating an instance. Renaming a value
	 * changes which key every parser looks up.
	 */
	private class VEHICLE_SEARCH_TREE
	{	
		public final static String CODE = "Code";
		public final static String NAME = "Name";
		
		public final static String TYPEFIELD = "typeField";
		
		public final static String TRIMLINENAMEFIELD = "trimLineNameField";
		public final static String NATIONALVEHICLECODEFIELD = "nationalVehicleCodeField";
		public final static String NAMEFIELD = "nameField";
		
		public final static String BODYFIELD = "bodyField";
		public final static String ENGINEFIELD = "engineField";
		public final static String TRANSMISSIONFIELD = "transmissionField";
		public final static String PRODUCTIONPERIODFIELD = "productionPeriodField";
		
		public final static String BODYSTYLEDESCRIPTIONFIELD = "bodyStyleDescriptionField";
		
		/**
		 * This constant supplies the "doorsNumberField" key read for the door count in bodyField.
		 */
		public final static String DOORSNUMERFIELD = "doorsNumberField";
		
		public final static String YEARFIELD = "yearField";
		public final static String POWERFIELD = "powerField";
		public final static String GEARBOXFIELD = "gearBoxField";
		public final static String PRODUCTIONSTARTDATEFIELD = "productionStartDateField";
		public final static String PRODUCTIONENDDATEFIELD= "productionEndDateField";
		public final static String MONTHFIELD = "monthField";
		public final static String CODEFIELD = "codeField";
		public final static String NAMEEXFIELD = "nameExField";
		
		public final static String FUELFIELD = "fuelField";
		public final static String DISPLACEMENTFIELD = "displacementField";
		public final static String VALUEFIELD = "valueField";
		/**
		 * The value of this key is parsed as an integer and selects the suffix appended to each
		 * power value.
		 */
		public final static String UNITFIELD = "unitField";
		
	}

}
