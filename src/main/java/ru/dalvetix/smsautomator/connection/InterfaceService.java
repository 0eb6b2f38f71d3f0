/*
 * Exposes the app's SMS scheduling to other processes through an ISmsInterface binder whose calls
 * carry data as JSON strings. Incoming JSON is parsed with the shared Gson into model objects and
 * passed to SmsModule. Group reads and deletes go straight to SmsApp.groupsDao. Results are turned
 * back into JSON before they are returned, so callers only exchange strings, ints and booleans.
 */
package ru.dalvetix.smsautomator.connection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ru.dalvetix.smsautomator.ISmsInterface;
import ru.dalvetix.smsautomator.SmsApp;
import ru.dalvetix.smsautomator.scheduler.utils.GsonCustomFactory;
import ru.dalvetix.smsscheduling.model.ContactData;
import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public class InterfaceService extends Service {

  SmsModule module = new SmsModule();
  Gson gson = GsonCustomFactory.getCustomGson();

  @Override
  public IBinder onBind(Intent intent) {
    // A new stub is built on each bind, but every stub uses this service instance's module and
    // gson fields.
    return new ISmsInterface.Stub() {
      @Override
      public void scheduleSms(String data) throws RemoteException {
        // The notification's sourceId is the key SmsModule uses to choose between updating an
        // existing row and inserting a new one.
        SmsNotification notif = gson.fromJson(data, SmsNotification.class);
        module.scheduleSms(notif);
      }

      @Override
      public String getSms(String notificationSourceId) throws RemoteException {
        SmsNotification notif = module.getSms(notificationSourceId);
        return gson.toJson(notif);
      }

      @Override
      public void deleteSms(String sourceId, String entitySourceId) throws RemoteException {
        module.deleteSms(sourceId, entitySourceId);
      }

      @Override
      public void scheduleGroup(String data) throws RemoteException {
        DispatchGroup group = gson.fromJson(data, DispatchGroup.class);
        module.scheduleGroup(group);
      }

      @Override
      public String getGroup(String groupId) throws RemoteException {
        // Unlike the notification calls, the group read, delete and list calls skip SmsModule and
        // use the DAO directly.
        DispatchGroup group = SmsApp.groupsDao.getByGroupId(groupId);
        return gson.toJson(group);
      }

      @Override
      public void deleteGroup(String groupId) throws RemoteException {
        SmsApp.groupsDao.delete(groupId);
      }

      @Override
      public String getSmsWithGroup(String groupId) throws RemoteException {
        // Serializes the list from getGroupNotificationsSource; SmsModule.getSmsListWithGroup
        // reads getGroupNotifications instead.
        return gson.toJson(SmsApp.groupsDao.getGroupNotificationsSource(groupId));
      }

      @Override
      public void sendSms(String notificationSourceId) throws RemoteException {
        module.sendSms(notificationSourceId);
      }

      @Override
      public boolean hasPermission() throws RemoteException {
        return module.hasPermission();
      }


      @Override
      public void setContacts(String data) throws RemoteException {
        // The TypeToken keeps the ContactData element type, which erasure would otherwise lose, so
        // Gson builds ContactData objects rather than generic maps.
        ArrayList<ContactData> list = gson.fromJson(data, new TypeToken<ArrayList<ContactData>>(){}.getType());
        module.setContacts(list);
      }

      @Override
      public int getAppVersion() throws RemoteException {
        // Clients receive the fixed number from SmsModule.getVersionCode.
        return module.getVersionCode();
      }

    };
  }
}
