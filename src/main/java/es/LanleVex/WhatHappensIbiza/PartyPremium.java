package es.LanleVex.WhatHappensIbiza;

/**
 * The party screen opened instead of Party when the venue is premium. It is Party itself.
 */
public class PartyPremium extends Party {

}
