package com.misalix.spinner;

public class Effects {}
