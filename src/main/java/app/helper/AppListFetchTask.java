/*
 * Fetches a product list in the background by posting a JSON token to the product-features
 * endpoint and parsing the reply into AppItem entries. When the reply's err field is 200, it also
 * rebases AppConfig.trackUrl on the returned host, sorts the list and saves it through
 * AppHelper.saveObject. Back on the main thread it publishes the list to UILApplication's items.
 * The listener's hideSysIcon runs after each completed run, success or not, when a listener is
 * set.
 */
package app.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsafen.lockerforsnapappchat.UILApplication;

import model.AppItem;
import listener.ChatLockListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListFetchTask extends AsyncTask<Void, Void, ResultStatus> implements
    Serializable
{
  public Context context;
  public ChatLockListener listener;
  /**
   * Filled on the worker thread and read on the main thread only in onPostExecute; entries are
   * prepended, so before the sort they are in reverse reply order.
   */
  public ArrayList<AppItem> apps;

  public String tag = "HTTPConnectionTask";

  public AppListFetchTask(Context context, ChatLockListener listener)
  {
    this.context = context;
    this.listener = listener;
    apps = new ArrayList<AppItem>();
  }

  @Override
  public void onPreExecute()
  {}

  @Override
  public ResultStatus doInBackground(Void... arg0)
  {
    // If the request fails, this stays empty, the JSON parse below throws and is caught, and
    // status remains FAILED.
    String result = "";
    ResultStatus status = ResultStatus.FAILED;
    DefaultHttpClient httpClient = new DefaultHttpClient();
    try
    {
      HttpPost httpPost = new HttpPost(AppConfig.productFeaturesUrl);

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("stoken", "YOUR_SERVICE_TOKEN");

      HttpParams params = new BasicHttpParams();
      httpClient.setParams(params);

      StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
      se.setContentType("application/json");
      httpPost.setEntity(se);

      HttpResponse httpresponse = httpClient.execute(httpPost);
      HttpEntity entity = httpresponse.getEntity();
      result = EntityUtils.toString(entity);
    }
    catch (ClientProtocolException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // In finally so the client's connections are released whether or not the request succeeded.
      httpClient.getConnectionManager().shutdown();
    }

    try
    {
      JSONObject object = new JSONObject(result);

      // optInt gives 0 when err is missing or not numeric, which is treated as failure.
      int err = object.optInt("err");
      if (err == 200)
      {
        String dnm = object.optString("dnm");
        // Rebases the tracking URL on the host sent in the reply, keeping the fixed query suffix.
        AppConfig.trackUrl = dnm + AppConfig.trackPathSuffix;

        JSONArray ja = object.getJSONArray("lprods");
        // Set only after the array is found, so a missing lprods fails the run, while a reply
        // whose entries all fail to parse still succeeds with an empty list.
        status = ResultStatus.SUCCESS;
        for (int i = 0; i < ja.length(); i++)
        {
          // Each entry is parsed in its own try, so a malformed entry is skipped without dropping
          // the others.
          try
          {
            JSONObject jobj = ja.getJSONObject(i);
            String appId = jobj.getString("appid");
            // Leaves out the entry that describes this app itself.
            if (appId.equals(context.getPackageName()))
            {
              continue;
            }
            String appName = jobj.getString("dlnk");
            String appImage = jobj.getString("img");
            String rank = jobj.getString("rnk");
            String keywords = jobj.getString("st");
            String appDescription = jobj.getString("t");
            String pid = jobj.getString("pid");
            int downloads = Integer.parseInt(jobj.getString("ntd"));
            String appSizeStr = jobj.getString("pad");
            // take the number between '(' and the following '+' or '-'
            String appSizeDigits;
            // For example "(12+)" yields "12". With neither sign present, indexOf returns -1,
            // substring throws, and the entry is skipped.
            if (appSizeStr.contains("+"))
            {
              appSizeDigits = appSizeStr.substring(
                  appSizeStr.indexOf("(") + 1,
                  appSizeStr.indexOf("+"));
            }
            else
            {
              appSizeDigits = appSizeStr.substring(
                  appSizeStr.indexOf("(") + 1,
                  appSizeStr.indexOf("-"));
            }
            long appSize = Long.parseLong(appSizeDigits);
            int antivirusFlag = Integer.parseInt(jobj.getString("ant"));
            boolean isAntivirus = (antivirusFlag == 1);
            float appRating = Float.parseFloat(jobj.getString("rat"));

            // Image values that do not start with http are replaced by the NoImage marker.
            if (!appImage.startsWith("http"))
            {
              appImage = "NoImage";
            }

            if (isAntivirus)
            {
              apps.add(
                  0,
                  new AppItem(
                      appName,
                      appImage,
                      rank,
                      keywords,
                      appDescription,
                      appId,
                      pid,
                      downloads,
                      appSize,
                      true,
                      appRating));
            }
            else
            {
              apps.add(0,
                  new AppItem(appName,
                      appImage,
                      rank,
                      keywords,
                      appDescription,
                      appId,
                      pid,
                      downloads,
                      appSize,
                      false,
                      appRating));
            }
          }
          catch (NumberFormatException e)
          {
            e.printStackTrace();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // A failed request or an error answer keeps the saved list and the shown one.
    if (status != ResultStatus.SUCCESS)
    {
      return status;
    }
    // Uses AppItem's natural ordering; this step and the save are reached only on success.
    Collections.sort(apps);
    try
    {
      // A failed save is only logged; the list is still returned for display.
      AppHelper.saveObject(context, "systweakfamily", apps);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return status;
  }

  @Override
  public void onPostExecute(ResultStatus result)
  {
    try
    {
      if (result == ResultStatus.SUCCESS)
      {
        UILApplication.getInstance().items = apps;
      }

      // Runs on failure as well as success, so the listener updates either way.
      if (listener != null)
      {
        listener.hideSysIcon();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
