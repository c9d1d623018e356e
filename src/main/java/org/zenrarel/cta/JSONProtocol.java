package org.zenrarel.cta;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONProtocol {

	/*
	 * Returns the input unchanged if it parses as a JSON object, otherwise an error string.
	 */
	public String processInput(String theInput) {
		String theOutput = theInput;

		try {
			new JSONObject(theInput);
		} catch (JSONException e) {
			theOutput = "ERROR: Not a JSON string";
			e.printStackTrace();
		}
		return theOutput;
	}
}
