package com.lorlelor.newyoudriver.util;

import org.json.JSONObject;

public interface ResponseMediator {

    public void netWorkErrorResponse(String string);

    public void responseMediator(JSONObject response, String requestTYpe);
}
