package com.welbefen.kit.internal.core.service;

public class ConversationService {
}
