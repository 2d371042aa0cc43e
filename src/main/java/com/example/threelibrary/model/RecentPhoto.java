package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A photo just added to an album.
 */
public class RecentPhoto implements Serializable {
}
