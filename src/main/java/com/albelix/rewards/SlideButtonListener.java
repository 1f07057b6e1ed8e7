package com.albelix.rewards;

public interface SlideButtonListener {
    void handleSlide();
}
