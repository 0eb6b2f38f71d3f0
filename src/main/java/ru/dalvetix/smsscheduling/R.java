package ru.dalvetix.smsscheduling;

public final class R {
    private R() {
    }
}
