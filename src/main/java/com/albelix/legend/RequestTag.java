package com.albelix.legend;

// Tags a session list request with the tab and page it loads.
class RequestTag {
    int tab;
    int page;

    RequestTag(int tab, int page) {
        this.tab = tab;
        this.page = page;
    }
}
