package com.galsario.remote.servicedesk;

public class SessionComment {
}
