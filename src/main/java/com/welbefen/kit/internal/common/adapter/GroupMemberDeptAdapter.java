package com.welbefen.kit.internal.common.adapter;

public class GroupMemberDeptAdapter {}
