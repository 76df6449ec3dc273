package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

import com.torratra.OpenUDID.OpenUDID_service;

import java.util.UUID;

/**
 * The binder OpenUDID_service hands to a bound client: any transaction is answered with the
 * device's id, written as a string to the reply. The id is made once and kept in the app's
 * preferences.
 */
public class UDIDBinder extends Binder {
    final OpenUDID_service service;

    public UDIDBinder(OpenUDID_service service) {
        this.service = service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Every transaction code gets the same answer. A null reply is skipped but the call is
        // still reported handled.
        if (reply != null) {
            reply.writeString(getId());
        }
        return true;
    }

    private String getId() {
        // The class lock stops two binder threads from each creating and storing a different id.
        synchronized (UDIDBinder.class) {
            SharedPreferences prefs = service.getSharedPreferences("openudid", Context.MODE_PRIVATE);
            String id = prefs.getString("openudid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is stored before it is returned.
                prefs.edit().putString("openudid", id).commit();
            }
            return id;
        }
    }
}
