package ru.dalvetix.smsautomator;

// The bound service's interface for other apps; SMS, groups and contacts travel as JSON.
interface ISmsInterface {
    void scheduleSms(String data);
    String getSms(String notificationSourceId);
    void deleteSms(String sourceId, String entitySourceId);
    void scheduleGroup(String data);
    String getGroup(String groupId);
    void deleteGroup(String groupId);
    String getSmsWithGroup(String groupId);
    void sendSms(String notificationSourceId);
    boolean hasPermission();
    void setContacts(String data);
    int getAppVersion();
}
