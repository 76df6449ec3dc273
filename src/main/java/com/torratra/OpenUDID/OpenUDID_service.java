/*
 * A bound Android service whose onBind returns a new UDIDBinder constructed around this service.
 */
package com.torratra.OpenUDID;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.UDIDBinder;

public class OpenUDID_service extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new UDIDBinder(this);
	}
}
