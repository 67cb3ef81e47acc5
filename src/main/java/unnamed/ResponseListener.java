/*
 * Single-method callback that receives a ResponseData for each response.
 */
package unnamed;

public interface ResponseListener {
    public void onResponse(ResponseData responseData);
}
