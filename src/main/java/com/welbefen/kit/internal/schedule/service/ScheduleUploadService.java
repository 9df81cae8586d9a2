package com.welbefen.kit.internal.schedule.service;

public class ScheduleUploadService {
}
