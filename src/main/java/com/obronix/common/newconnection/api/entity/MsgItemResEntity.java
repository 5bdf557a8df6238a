/*
 * Gson model for one item. bd stays a raw JsonObject, which leaves its parsing by tp to whoever
 * handles the item.
 */
package com.obronix.common.newconnection.api.entity;

import com.google.gson.JsonObject;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * One "ms" item of a message: {"tp": type, "bd": body}; liveid is copied from the outer message.
 */
public class MsgItemResEntity extends BaseDataEntity {
    public String tp;
    public JsonObject bd;
    public String liveid;
}
