package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * Build settings read from assets/mbuildconfig.json.
 */
public class BuildConfigBean implements Serializable {
}
