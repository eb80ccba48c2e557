/*
 * Runs one command per start request. It reads an integer command code and a string payload from
 * the intent extras, then asks CmdHandlerFactory for a matching handler. That handler receives the
 * application context and the payload. The code and payload are kept in fields that each start
 * overwrites before processMessage reads them synchronously.
 */
package com.hihonor.parentcontrol.parent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.parentcontrol.parent.cmd.CmdHandler;
import com.hihonor.parentcontrol.parent.cmd.CmdHandlerFactory;
import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * This is service that extracts information
 * from the intent and calls corresponding CmdHanler to handles command.
 *
 */
public class StudentMessageHandleService extends Service {
    private static final String TAG = "StudentMessageHandleService";

    private CmdHandlerFactory commandFactory;

    private int command;

    private String data;

    public StudentMessageHandleService() {
    }

    private void processMessage() {
        // Codes with no handler come back as null and are only logged.
        CmdHandler handler = commandFactory.createHandler(command);
        if (handler == null) {
            Logger2.error(TAG, "processMessage fail, can't handle this command");
            return;
        }
        handler.processCommand(getApplicationContext(), data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The factory is created once per service instance and reused for every start request.
        commandFactory = new CmdHandlerFactory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Logger2.error(TAG, "onStartCommand fail, intent is null.");
            return START_NOT_STICKY;
        }
        // A missing extra defaults to -1, so both an absent code and any negative code are
        // rejected below.
        command = intent.getIntExtra("student_command", -1);
        data = intent.getStringExtra("student_data");
        if (command < 0) {
            Logger2.error(TAG, "onStartCommand fail, command unavailable.");
            // stopSelf() without a startId stops the service regardless of other start requests
            // that may be pending.
            stopSelf();
            return START_NOT_STICKY;
        }

        Logger2.debug(TAG, "onStartCommand : mCommand->" + command + " mStudentData->");
        processMessage();
        return START_NOT_STICKY;
    }
}
