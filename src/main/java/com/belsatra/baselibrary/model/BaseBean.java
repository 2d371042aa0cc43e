package com.belsatra.baselibrary.model;

import java.io.Serializable;

/**
 * The base of the stored and parsed beans.
 */
public class BaseBean implements Serializable {
}
