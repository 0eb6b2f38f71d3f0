/*
 * Declares DispatchGroup data access keyed by groupId: lookup, two listings of the group's
 * SmsNotification rows, insert, update and delete by groupId.
 */
package ru.dalvetix.smsautomator.data;

import java.util.List;

import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public interface DispatchGroupDao {
    DispatchGroup getByGroupId(String groupId);

    List<SmsNotification> getGroupNotifications(String groupId);

    List<SmsNotification> getGroupNotificationsSource(String groupId);

    void insert(DispatchGroup dispatchGroup);

    void update(DispatchGroup dispatchGroup);

    void delete(String groupId);
}
