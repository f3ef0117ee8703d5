/*
 * Callback contract for HttpTask: the parsed JSON or a failure, tagged with the task id.
 */
package com.obvolin;

import org.json.JSONObject;

public interface HttpTaskListener {
    public void onSuccess(int id, JSONObject result);

    public void onException(int id);
}
