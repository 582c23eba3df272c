package com.example.mylibrary.bean;

/**
 * A sub-account of the logged-in user; its id is the user code handed to the game.
 */
public class Xiaohao {
    public int id;
}
