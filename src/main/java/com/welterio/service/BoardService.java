/*
 * Handles board requests under /board. Each endpoint makes a new BoardDao from the current UriInfo
 * and HttpHeaders, calls one DAO method and returns the Rows or Items it yields as XML. Values
 * such as {id} are bound to no parameter and reach the DAO only inside the UriInfo. GET endpoints
 * convert any exception into a TemplateUtility failure message. The POST endpoints convert only
 * authentication and DAO exceptions, after setting the posted XML, posting the container and
 * reading the modified row, in that order.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BoardDao;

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
 * Every endpoint builds a new BoardDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/board")
public class BoardService {

	/**
	 * Static and therefore shared by every instance; it is written only for non-authentication
	 * failures.
	 */
	static Log logger = LogFactory.getLog(BoardService.class);
	/**
	 * Both fields are injected by JAX-RS for the request in progress; the POST methods ignore them
	 * in favour of their own injected parameters.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoardRows() {
    	Rows rows = null;
        try {
			rows = new BoardDao(uriInfo,header).getBoardRows();
		} catch (AuthenticationException ae) {
			// Authentication failures skip the info log and are answered with an XML failure
			// message instead of an exception.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// No separator precedes the message, so "no rows" yields "Error calling
			// getBoardRows()no rows"; a null message yields a trailing null.
			logger.info("Error calling getBoardRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getBoardForm(){
		Items items = null;
		try {
			items = new BoardDao(uriInfo,header).getBoardForm();
		} catch (AuthenticationException ae) {
			// The form returns Items, so failures go through the item version of the failure
			// message.
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoardRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoardRecord() {
    	Rows rows = null;
        try {
			// Uses the same DAO method as /rows; the path's {id} is visible to the DAO only
			// through uriInfo.
			rows = new BoardDao(uriInfo,header).getBoardRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoardRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoardUpdate() {
    	Rows rows = null;
        try {
			// Updates run from a GET, and this method gives the DAO nothing beyond the URI and
			// headers.
			rows = new BoardDao(uriInfo,header).getBoardRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoardUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBoardRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Filtering depends wholly on what the DAO reads from the URI and headers; nothing
			  // is parsed here.
			  rows = new BoardDao(uriInfo,header).getBoardByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBoardRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBoardSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new BoardDao(uriInfo,header).getBoardSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBoardRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoardRowDeleted() {
    	Rows rows = null;
        try {
			// Deletion is likewise a GET whose only inputs to the DAO are uriInfo and header.
			rows = new BoardDao(uriInfo,header).getBoardRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoardRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBoard(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		BoardDao dao = new BoardDao(info, headers);
			// The body is trimmed and loaded before the container is posted, and the modified row
			// is read last. A null body field throws NullPointerException at trim.
			dao.setPostXml(body.trim());
			dao.postBoardContainer();
			rows = dao.getBoardRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataBoard(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		BoardDao dao = new BoardDao(info, headers);
			dao.setPostXml(body.trim());
			// Multipart version of /post; Jersey's FormDataParam supplies the part named body.
			dao.postBoardContainer();
			rows = dao.getBoardRowModified();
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
