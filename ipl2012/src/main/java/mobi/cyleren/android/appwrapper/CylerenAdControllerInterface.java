/*
 * Gives a controller's users ways to queue notification URLs in its notifyUrls table for the fetch
 * thread, to send a notification at once, or to show the skip page. The two-argument variants
 * append the MD5 hex of a string as an "ah" parameter.
 */
package mobi.cyleren.android.appwrapper;

import java.security.MessageDigest;

public class CylerenAdControllerInterface
{
  private CylerenAdController controller;

  public CylerenAdControllerInterface(CylerenAdController controller)
  {
    this.controller = controller;
  }

/**
 * Returns the lowercase hex MD5 of the default-charset bytes, or "" on failure. The & 0xF masks
 * undo sign extension, so byte 0xA3 gives "a3".
 */
private static String MD5(String mD5pwd)
  {
    char[] hexDigits = { 
      '0', '1', '2', '3', '4', '5', 
      '6', '7', '8', '9', 'a', 'b', 
      'c', 'd', 'e', 'f' };

    try
    {
      byte[] strTemp = mD5pwd.getBytes();
      MessageDigest mdTemp = MessageDigest.getInstance("MD5");
      mdTemp.update(strTemp);

      byte[] md = mdTemp.digest();
      int k = 0;
      char[] str2 = new char[md.length * 2];
      for (int i = 0; i < md.length; ++i) {
        byte byte0 = md[i];
        str2[(k++)] = hexDigits[byte0 >> 4 & 0xF];
        str2[(k++)] = hexDigits[byte0 & 0xF];
      }
      return new String(str2);
    }
    catch (Exception e) {
      e.printStackTrace();
    }return "";
  }

  public void addNotifyUrlsToHashTable(String url)
  {
    if (!this.controller.notifyUrls.containsKey(url))
      this.controller.notifyUrls.put(url, "false");
  }

  public void addNotifyUrlsToHashTable(String url, String st)
  {
    String hash_str = MD5(st);
    String notifyUrl = url + "&ah=" + CylerenAdController.escapeForUrl(hash_str);
    // The hashed URL is the key, so the same url and string pair is queued only once.
    if (!this.controller.notifyUrls.containsKey(notifyUrl))
      this.controller.notifyUrls.put(notifyUrl, "false");
  }

  public void notify(String url, String st)
  {
    String hash_str = MD5(st);
    String notifyUrl = url + "&ah=" + CylerenAdController.escapeForUrl(hash_str);
    // Sent immediately on the calling thread, not queued.
    this.controller.openAdConnection(notifyUrl, 2);
  }

  public void notifyOnce()
  {
    // The fetch thread sends every unsent queued URL on its next pass.
    this.controller.notifyPending = true;
  }

  public void showMsg(String msg)
  {
  }

  public void showSkipPage()
  {
    this.controller.viewState = 5;
    this.controller.handler.post(this.controller.displayUpdater);
  }
}
