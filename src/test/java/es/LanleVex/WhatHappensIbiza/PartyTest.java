/*
 * Checks the party screen and its premium variant: their texts, the intent each button starts,
 * sharing, the promotions button and which rows are hidden. The fixture seeds the service, then
 * copies only parties and venues into the local database and overwrites every party name with
 * "Vieja", so the screen must fetch the rest and refresh the names. abrir opens a screen for a
 * party id and waits for its name; pulsar clicks and returns the next started intent; compartido
 * pulls the @name out of a share intent.
 */
package es.LanleVex.WhatHappensIbiza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Party, PartyFragment, PartyPremium and the fragment's ticket, Twitter and row-hiding rules. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PartyTest {

	/**
	 * Timestamp used in every row and passed to actualizarTabla.
	 */
	static final String A = "2025-01-01 00:00:00";
	ServicioDePrueba servicio;

	@Before
	public void arrancar() throws Exception {
		// Party 1 has a video and a ticket code without a scheme, party 2 an https ticket link and
		// no video, party 3 neither; DJs 1 and 2, promoter 1 and the one promotion are linked only
		// to party 1.
		servicio = new ServicioDePrueba()
				.tabla("LOCALES", local(1, "Club", "@club"), local(2, "Terraza", "https://twitter.com/terraza/"))
				.tabla("FIESTAS", fiesta(1, 1, "Apertura", "http://video.example/1", "tickets.example/1"),
						fiesta(2, 2, "Atardecer", "", "https://tickets.example/2"), fiesta(3, 1, "Cierre", "", ""))
				.tabla("DJS", "1\tMarea\t\t\t\t\t\t\t" + A, "2\tLuna\t\t\t\t\t\t\t" + A)
				.tabla("REL_DJS_FIESTAS", "1\t1\t0\t" + A, "2\t1\t0\t" + A)
				.tabla("PROMOTORES", "1\tNoches\t\t\t\t0\t\t\t\t" + A)
				.tabla("REL_PROMOTORES_FIESTAS", "1\t1\t0\t" + A)
				.tabla("PROMOCIONES", "1\t1\tGratis\tGratis\t\t\t\t\t\t\t2025-06-01\t2025-06-01\t\t38.9\t1.4\t1\t" + A)
				.imagen("img/fiestas/cartel_1.jpg").arrancar();
		// What the start-up update left: the parties and venues, not yet the DJs, promoters or relations
		Pool.getWorker().actualizarTabla("FIESTAS", A);
		Pool.getWorker().actualizarTabla("LOCALES", A);
		// and an old copy of the parties' names
		Pool.getWorker().getWritableDatabase().execSQL("UPDATE FIESTAS SET nombre=?", new Object[] {"Vieja"});
	}

	@After
	public void parar() {
		servicio.parar();
	}

	/**
	 * Builds a venue row with the given Twitter value in its column.
	 */
	static String local(int id, String nombre, String twitter) {
		return id + "\t" + nombre + "\t\t\t1\t\t\t" + twitter + "\t0\t38.9\t1.4\t0\t\t\t1\t\t0\t0\t0\t" + A;
	}

	/**
	 * Builds a party row with video and ticket values in their columns and the same date, hours
	 * and price for every party.
	 */
	static String fiesta(int id, int local, String nombre, String video, String entradas) {
		return id + "\t" + local + "\t" + nombre + "\t\t\tOpens.\tAbre.\t23:00\t06:00\t2025-06-01\t50 €\t" + video + "\t0\t" + entradas + "\t" + A;
	}

	// The intent MuestraLista builds for a tapped party
	private static Party abrir(Class<? extends Party> pantalla, int idFiesta) throws Exception {
		Party p = Robolectric.buildActivity(pantalla, new Intent(RuntimeEnvironment.getApplication(), pantalla).putExtra("idFiesta", idFiesta)).setup().get();
		// The name label is filled after the asynchronous load, so the test waits for it to be
		// non-empty.
		ServicioDePrueba.esperar(() -> ((TextView) p.findViewById(R.id.textViewEtiqueta)).length() > 0);
		return p;
	}

	private static Intent pulsar(Party p, int boton) throws Exception {
		p.findViewById(boton).performClick();
		ServicioDePrueba.esperar(() -> true);
		return shadowOf(p).getNextStartedActivity();
	}

	private static String texto(Party p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void fiesta() throws Exception {
		Party p = abrir(Party.class, 1);
		// "Apertura" rather than "Vieja" shows the name was refreshed from the service.
		assertEquals("Apertura", texto(p, R.id.textViewEtiqueta));
		assertEquals("Opens.", texto(p, R.id.textViewDescripcion));
		// Date, hours and price are shown under Spanish headings followed by a line break.
		assertEquals("Fecha:\n2025-06-01", texto(p, R.id.buttonfiestaFecha));
		assertEquals("Horario:\n23:00-06:00", texto(p, R.id.buttonfiestaHoraio));
		assertEquals("Precio:\n50 €", texto(p, R.id.buttonfiestaPrecio));

		// The DJ list gets ids [1, 2] though neither DJ nor their relations were in the local copy
		// at the start.
		Intent djs = pulsar(p, R.id.buttonfiestaDj);
		assertEquals(MuestraLista.class.getName(), djs.getComponent().getClassName());
		assertEquals(1, djs.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(1, 2), djs.getSerializableExtra("datos"));
		Intent promotores = pulsar(p, R.id.buttonfiestaPromotor);
		assertEquals(3, promotores.getIntExtra("tipo", 0));
		assertEquals(Arrays.asList(1), promotores.getSerializableExtra("datos"));
		assertEquals("http://video.example/1", pulsar(p, R.id.buttonfiestaVideo).getDataString());
		// a ticket code without http gets it
		assertEquals("http://tickets.example/1", pulsar(p, R.id.btnFiestaEntradas).getDataString());
		Intent cartel = pulsar(p, R.id.imageViewCartel);
		assertEquals(ImagenFullScreen.class.getName(), cartel.getComponent().getClassName());
		assertArrayEquals(Files.readAllBytes(new File(servicio.carpeta, "img/fiestas/cartel_1.jpg").toPath()), cartel.getByteArrayExtra("imagen"));
		Intent ruta = pulsar(p, R.id.imageButtonRutas);
		assertEquals(RutaMapa.class.getName(), ruta.getComponent().getClassName());
		assertEquals(38.9, ruta.getDoubleExtra("Latitud", 0), 0);
		assertEquals(1.4, ruta.getDoubleExtra("Longitud", 0), 0);

		// The promotions are loaded asynchronously, so the test waits for the started intent.
		p.findViewById(R.id.buttonfiestaPromociones).performClick();
		ServicioDePrueba.esperar(() -> shadowOf(p).peekNextStartedActivity() != null);
		Intent promos = shadowOf(p).getNextStartedActivity();
		assertEquals(MuestraPromos.class.getName(), promos.getComponent().getClassName());
		assertEquals("Gratis", ((List<Promocion>) promos.getSerializableExtra("datos")).get(0).getTitulo_en());

		// The venue's Twitter value "@club" is used as it is.
		assertEquals("@club", compartido(pulsar(p, R.id.imageButtonTwitterFiesta), "com.twitter.android"));
		// For WhatsApp only the chooser's target package is checked.
		compartido(pulsar(p, R.id.imageButtonWhatsAppFiesa), "com.whatsapp");
		// the Facebook stand-in reports a cancel: nothing opens
		assertNull(pulsar(p, R.id.imageButtonFaceFiesta));
	}

	// The shared text's last "@name" before " via", after checking the chooser's target app
	private static String compartido(Intent selector, String paquete) {
		// The chooser wraps the real send intent in EXTRA_INTENT.
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(paquete, envio.getPackage());
		String texto = envio.getStringExtra(Intent.EXTRA_TEXT);
		// For "... @club via ...", lastIndexOf(" @") before " via" finds the space before "@club",
		// + 1 skips it, and the substring ends at " via", giving "@club".
		return texto.substring(texto.lastIndexOf(" @", texto.indexOf(" via")) + 1, texto.indexOf(" via"));
	}

	@Test
	public void enlacesYFilasOcultas() throws Exception {
		// Party 2 is opened in the premium screen.
		Party p = abrir(PartyPremium.class, 2);
		// a ticket code with http or https stays as it is
		assertEquals("https://tickets.example/2", pulsar(p, R.id.btnFiestaEntradas).getDataString());
		// Calling the handler directly shows an http link also passes through unchanged.
		p.onFiestaEntradasPulsado("http://tickets.example/2");
		assertEquals("http://tickets.example/2", shadowOf(p).getNextStartedActivity().getDataString());
		// a venue's Twitter address gives its last part as the @name
		assertEquals("@terraza", compartido(pulsar(p, R.id.imageButtonTwitterFiesta), "com.twitter.android"));
		// no promoters: the promoter row is hidden
		assertEquals(View.GONE, ((View) p.findViewById(R.id.buttonfiestaPromotor).getParent()).getVisibility());
		// The tickets row stays visible because party 2 has a ticket link.
		assertEquals(View.VISIBLE, ((View) p.findViewById(R.id.btnFiestaEntradas).getParent()).getVisibility());
		// no video: nothing opens
		assertNull(pulsar(p, R.id.buttonfiestaVideo));
		// no promotions: the dialog says so
		p.findViewById(R.id.buttonfiestaPromociones).performClick();
		ServicioDePrueba.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "No hay promociones para esta fiesta".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The dialog is shown without any screen being started.
		assertNull(shadowOf(p).getNextStartedActivity());

		// an empty ticket code hides the tickets row
		Party sinEntradas = abrir(Party.class, 3);
		// Party 3's empty ticket code hides the tickets row in the plain screen too.
		assertEquals(View.GONE, ((View) sinEntradas.findViewById(R.id.btnFiestaEntradas).getParent()).getVisibility());
	}
}
