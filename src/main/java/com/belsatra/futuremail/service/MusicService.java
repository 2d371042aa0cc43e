package com.belsatra.futuremail.service;

import com.example.threelibrary.service.BaseMusicService;

/**
 * The app's music service: the base library's player, declared in the app's manifest and started
 * through the intents that MActivity, Method and SmsVerificationHelper build.
 */
public class MusicService extends BaseMusicService {
}
