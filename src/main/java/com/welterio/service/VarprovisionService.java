/*
 * Exposes varprovision data as a JAX-RS resource at /varprovision. Seven GET handlers return rows,
 * a form, one record, a summary, a filtered list, or the result of an update or delete, and two
 * POST handlers accept an XML document. No handler takes path or query parameters, so the {id}
 * segment and the query string reach the DAO only through the injected UriInfo. Caught exceptions
 * are answered as ordinary XML documents that TemplateUtility builds from the exception message,
 * never as HTTP error statuses.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.VarprovisionDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new VarprovisionDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/varprovision")
public class VarprovisionService {

	static Log logger = LogFactory.getLog(VarprovisionService.class);
	/**
	 * JAX-RS injects this for the request being served, and each GET handler passes it with header
	 * to a new VarprovisionDao. The POST handlers receive their own copies as method parameters
	 * instead.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	/**
	 * The AuthenticationException catch must come before the general one. It turns the failure
	 * into a message Rows without logging it, while any other exception is logged at info level
	 * and answered the same way.
	 */
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarprovisionRows() {
    	Rows rows = null;
        try {
			rows = new VarprovisionDao(uriInfo,header).getVarprovisionRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarprovisionRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The form answer is an Items document, so failures go through getFailedItemMessage rather
	 * than getFailedMessage to keep the response type consistent.
	 */
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getVarprovisionForm(){
		Items items = null;
		try {
			items = new VarprovisionDao(uriInfo,header).getVarprovisionForm();
		} catch (AuthenticationException ae) {
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarprovisionRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	/**
	 * Calls the same DAO method as /rows. Any narrowing to the {id} record depends on the DAO
	 * reading that segment from uriInfo, since nothing here binds it.
	 */
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarprovisionRecord() {
    	Rows rows = null;
        try {
			rows = new VarprovisionDao(uriInfo,header).getVarprovisionRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarprovisionRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * Served over GET, so the id and any update input can travel only in the URI.
	 */
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarprovisionUpdate() {
    	Rows rows = null;
        try {
			rows = new VarprovisionDao(uriInfo,header).getVarprovisionRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarprovisionUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The filter expression can arrive only in the query string, carried by uriInfo.
	 */
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getVarprovisionRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  rows = new VarprovisionDao(uriInfo,header).getVarprovisionByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getVarprovisionRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getVarprovisionSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new VarprovisionDao(uriInfo,header).getVarprovisionSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getVarprovisionRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	/**
	 * A failure comes back as a message Rows inside a normal response, so callers must read the
	 * body to tell a refused delete from a completed one.
	 */
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getVarprovisionRowDeleted() {
    	Rows rows = null;
        try {
			rows = new VarprovisionDao(uriInfo,header).getVarprovisionRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getVarprovisionRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	/**
	 * The three DAO calls must stay in this order. postVarprovisionContainer takes no arguments,
	 * so it can work only from what setPostXml stored, and the modified row is read from the same
	 * dao afterwards. Only AuthenticationException and DaoException are caught. A request without
	 * a body field makes body null, and the resulting NullPointerException from trim() leaves this
	 * method.
	 */
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postVarprovision(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		VarprovisionDao dao = new VarprovisionDao(info, headers);
			// trim() removes whitespace around the document, such as a newline before the XML
			// declaration.
			dao.setPostXml(body.trim());
			dao.postVarprovisionContainer();
			rows = dao.getVarprovisionRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	/**
	 * Follows the same flow as postVarprovision, but the body is read from the multipart part
	 * named body through Jersey's FormDataParam instead of from a URL-encoded field.
	 */
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataVarprovision(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		VarprovisionDao dao = new VarprovisionDao(info, headers);
			dao.setPostXml(body.trim());
			dao.postVarprovisionContainer();
			rows = dao.getVarprovisionRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
