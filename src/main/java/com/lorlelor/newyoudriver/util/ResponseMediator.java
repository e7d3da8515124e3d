package com.lorlelor.newyoudriver.util;

import org.json.JSONObject;

/**
 * Callbacks for a network failure text or a JSON reply tagged with its request type.
 */
public interface ResponseMediator {

    public void netWorkErrorResponse(String response);

    public void responseMediator(JSONObject response, String requestType);
}
