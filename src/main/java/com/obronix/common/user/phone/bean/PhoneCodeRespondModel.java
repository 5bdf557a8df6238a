/*
 * Plain public-field model of the reply: the outer object wraps a nested Data object that holds a
 * single string.
 */
package com.obronix.common.user.phone.bean;

/**
 * The whole reply to a code request; data.request_id goes back with the code.
 */
public class PhoneCodeRespondModel {
    public Data data;

    public static class Data {
        public String request_id;
    }
}
