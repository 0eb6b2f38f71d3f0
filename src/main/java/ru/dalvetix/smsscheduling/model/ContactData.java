/*
 * Holds one contact as a plain mutable record with public fields and no behavior besides a
 * debugging toString. Callers fill the fields directly after the no-argument constructor.
 */
package ru.dalvetix.smsscheduling.model;

public class ContactData {

    public int uid;

    public String phone;

    public String name;

    public String firstName;

    public String lastName;

    public String ownerId;

    public String sourceId;

    public String avatarLarge;

    public String avatarSmall;

    /**
     * A plain flag; nothing in this class reads or changes it.
     */
    public boolean active;

    public ContactData() {
    }

    @Override
    public String toString() {
        // Prints every field, including null strings as "null", for logs.
        return "ContactData{" +
                "uid=" + uid +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", avatarLarge='" + avatarLarge + '\'' +
                ", avatarSmall='" + avatarSmall + '\'' +
                ", active=" + active +
                '}';
    }
}
