package com.zalrotor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrotor.model.PostModel;
import com.zalrotor.model.SearchResult;

import example.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    private BackendServer backend;
    private ApiService apiService;

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test; tearDown stops it and clears the property so no later test
        // reaches this server.
        backend = new BackendServer(0);
        System.setProperty("zalrotor.backend.url", backend.getUrl());
        // The chain DaggerAppComponent builds: client -> Retrofit builder -> service.
        ApiFactory apiFactory = new ApiFactory();
        apiService = ApiServiceFactory.create(apiFactory,
                RetrofitFactory.create(apiFactory, OkHttpClientFactory.create(apiFactory))).get();
    }

    @After
    public void tearDown() {
        System.clearProperty("zalrotor.backend.url");
        backend.stop();
    }

    @Test
    public void stickerGroupsArriveAsServed() {
        // Lists compare element by element, so the served ArrayLists equal these Arrays.asList
        // lists only when order and contents agree.
        ArrayList<ArrayList<String>> groups = apiService.getStickers().blockingFirst();

        assertEquals(Arrays.asList(
                Arrays.asList("shapes/circle.png", "shapes/square.png"),
                Arrays.asList("colors/green.png")), groups);
    }

    @Test
    public void searchReturnsTheMatchingPostsOfThePageAskedAndNothingPastTheEnd() {
        // Four posts hold the word, three to a page.
        List<PostModel> first = apiService.search("", "عشق", "1").blockingFirst().getPosts();
        // Four matches at three a page: page 1 holds 3 and page 2 the remaining 1.
        List<PostModel> second = apiService.search("", "عشق", "2").blockingFirst().getPosts();
        // A page past the last gives an empty list, not an error.
        SearchResult past = apiService.search("", "عشق", "3").blockingFirst();

        assertEquals(3, first.size());
        assertEquals("1", first.get(0).getId());
        assertEquals("عشق یعنی لبخند تو", first.get(0).getText());
        // File URLs come back absolute, built on this server's URL.
        assertEquals(backend.getUrl() + "posts/1.png", first.get(0).getFileUrl());
        assertEquals(1, second.size());
        assertEquals("6", second.get(0).getId());
        assertTrue(second.get(0).getText().contains("عشق"));
        assertTrue(past.getPosts().isEmpty());
    }
}
