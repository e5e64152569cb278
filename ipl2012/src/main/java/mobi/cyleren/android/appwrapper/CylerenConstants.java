package mobi.cyleren.android.appwrapper;

/**
 * Constants shared by the ad manager and its controller.
 */
public interface CylerenConstants
{
}
