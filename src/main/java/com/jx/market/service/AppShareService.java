/*
 * Bound service that hands other processes a device identifier through the IAppShare binder:
 * getUuid reads uuid.dat from a jx folder on external storage and decodes it with UuidCodec.
 */
package com.jx.market.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.jx.market.IAppShare;

import app.device.FileIo;
import app.device.UuidCodec;
import app.device.Logger;

import java.io.File;

public class AppShareService extends Service {

    public IAppShare.Stub binder = new IAppShare.Stub() {
        @Override
        public String getUuid() {
            File dir = new File(Environment.getExternalStorageDirectory().getPath(), "jx");
            // Creates the folder when it is missing; if it is neither a directory nor can be
            // created, the caller gets null.
            if(!dir.isDirectory() && !dir.mkdirs())
                return null;

            String uuid = FileIo.readText(dir.getPath() + "/uuid.dat", "utf-8");

            if(!TextUtils.isEmpty(uuid))
                return UuidCodec.decode(uuid);

            return uuid;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebugMessage("jx", "AppShareService onCreate ");
    }
}
