package lorravan.com.componentlibrary.entity;

public class Titles {
}
