/*
 * Decides once, at construction, whether data collection is enabled for the given name. A boolean
 * already stored in that name's SharedPreferences wins. Otherwise the app manifest's meta-data
 * value for the same key is used. If neither holds the key, or the package lookup fails, it stays
 * true. The Publisher passed in is only stored for callers.
 */
package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

public final class DataCollectionConfig
{

    public final Publisher callback;
    /**
     * Set only by the constructor here; it is public and not final, so other code may change it
     * later.
     */
    public boolean enabled;

    public DataCollectionConfig(Context context, String name, Publisher callback)
    {
        boolean flag = true;
        // The device-protected storage context lets the preferences be read before the user
        // unlocks the device, as in direct boot.
        Context storageContext = ContextCompat.createDeviceProtectedStorageContext(context);
        // Each name gets its own preferences file: name "app" reads the file named by the prefix
        // followed by "app". Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedpreferences = storageContext.getSharedPreferences((new StringBuilder("com.google.firebase.common.prefs:")).append(name).toString(), 0);
        this.callback = callback;
        if (sharedpreferences.contains("firebase_data_collection_default_enabled"))
        {
            flag = sharedpreferences.getBoolean("firebase_data_collection_default_enabled", true);
        } else
        {
            try
            {
                PackageManager packagemanager = storageContext.getPackageManager();
                if (packagemanager != null)
                {
                    // 128 is PackageManager.GET_META_DATA; without that flag, metaData would not
                    // be filled in.
                    ApplicationInfo applicationinfo = packagemanager.getApplicationInfo(storageContext.getPackageName(), 128);
                    if (applicationinfo != null)
                    {
                        BaseBundle bundle = applicationinfo.metaData;
                        if (bundle != null && applicationinfo.metaData.containsKey("firebase_data_collection_default_enabled"))
                        {
                            // Bundle.getBoolean returns false when the meta-data value is not a
                            // boolean, so a value written as a string reads as disabled.
                            flag = applicationinfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // without package info the default stays enabled
            }
        }
        enabled = flag;
    }
}
