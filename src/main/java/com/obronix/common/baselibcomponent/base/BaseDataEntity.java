package com.obronix.common.baselibcomponent.base;

import java.io.Serializable;

/**
 * Base of the message bodies that are turned into JSON with Gson (their public fields).
 */
public class BaseDataEntity implements Serializable {
}
